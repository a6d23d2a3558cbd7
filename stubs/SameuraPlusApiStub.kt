/*
 * Stand-in for the 早明浦プラス API server, api.sameura-plus.example, which cannot be had here.
 * It serves GET /cgi-bin/sameura_plus_api.cgi over HTTPS and computes, on each request, the
 * v1.1 / 2.0-current-weighted document that SameuraPlusApi.parseJson reads, from a readings file:
 *
 *     # source = name, current %, normal %, weight, as_of
 *     sameura = 早明浦ダム, 62.4, 78.0, 0.5, 2026-12-15T09:00+09:00
 *     kagawa_dams = 県内15ダム, 55.1, 60.3, 0.3, 2026-12-15T09:00+09:00
 *     ponds = 県内ため池, 70.2, 72.0, 0.2, 2026-12-15T09:00+09:00
 *
 * A readings file that it cannot read gets HTTP 500. The app reaches it through settings only
 * (see README): a hosts file, a trust store with target/server.p12's certificate, and port 443.
 */
package jp.ac.valrivex.ema.sameuraplus.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

class SameuraPlusApiStub(private val readings: File) : AutoCloseable {
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0)

    init {
        val password = "changeit".toCharArray()
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(KeyStore.getInstance("PKCS12").apply { FileInputStream("target/server.p12").use { load(it, password) } }, password)
        server.httpsConfigurator =
            HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        server.createContext(PATH) { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val (status, body) = try {
            200 to document(readSources()).toString()
        } catch (e: Exception) {
            500 to "cannot read readings: ${e.message}"
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private class Source(val name: String, val current: Double, val normal: Double, val weight: Double, val asOf: String)

    private fun readSources(): Map<String, Source> {
        val sources = readings.readLines(Charsets.UTF_8)
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .associate { line ->
                val key = line.substringBefore("=").trim()
                val fields = line.substringAfter("=", "").split(",").map { it.trim() }
                require(fields.size == 5) { "expected 5 fields: $line" }
                key to Source(fields[0], fields[1].toDouble(), fields[2].toDouble(), fields[3].toDouble(), fields[4])
            }
        SOURCE_KEYS.forEach { require(it in sources) { "$it is missing" } }
        return sources
    }

    private fun document(sources: Map<String, Source>): JSONObject {
        val used = SOURCE_KEYS.map { sources.getValue(it) }
        val sameuraPlus = used.sumOf { it.weight * it.current }
        val normalRatio = 100 * sameuraPlus / used.sumOf { it.weight * it.normal }
        val (judgmentClass, judgment, phrase) = JUDGMENTS.first { normalRatio >= it.first.toDouble() }.second
        return JSONObject().apply {
            put("ok", true)
            put("api_version", "1.1")
            put("formula_version", "2.0-current-weighted")
            put("sameura_plus", round(sameuraPlus))
            put("normal_ratio", round(normalRatio))
            put("judgment", judgment)
            put("judgment_class", judgmentClass)
            put("description", "平年比${String.format(Locale.US, "%.1f", normalRatio)}%。$phrase")
            put("updated_at", OffsetDateTime.now(ZoneId.of("Asia/Tokyo")).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
            SOURCE_KEYS.forEach { key ->
                val source = sources.getValue(key)
                put(key, JSONObject().apply {
                    put("name", source.name)
                    put("current", source.current)
                    put("normal", source.normal)
                    put("weight", source.weight)
                    put("normal_ratio", round(100 * source.current / source.normal))
                    put("as_of", source.asOf)
                })
            }
            put("source", JSONObject().put("name", "貯水率入力 ${readings.name}").put("url", readings.toURI().toString()))
            put("url", WEB_URL)
        }
    }

    private fun round(value: Double) = Math.round(value * 100) / 100.0

    companion object {
        const val PATH = "/cgi-bin/sameura_plus_api.cgi"
        const val WEB_URL = "https://sameura-plus.example/"
        private val SOURCE_KEYS = listOf("sameura", "kagawa_dams", "ponds")

        /** Lowest normal ratio (%) for each class, checked from the top. */
        private val JUDGMENTS = listOf(
            110 to Triple("ample", "豊富", "平年を上回る貯水です。"),
            90 to Triple("normal", "平常", "平年並みの貯水です。"),
            75 to Triple("low", "やや少ない", "平年をやや下回っています。"),
            60 to Triple("caution", "注意", "節水を心がけてください。"),
            40 to Triple("warning", "警戒", "節水にご協力ください。"),
            Int.MIN_VALUE to Triple("severe", "深刻", "厳しい渇水です。"),
        )
    }
}

/*
 * Downloads the water-source index JSON over HTTP and turns it into a SameuraPlusData record. A
 * call runs fetchFromNetwork, then fetch, then parseJson, and each step takes a function parameter
 * so a caller can swap in its own connection or text source. parseJson first checks the ok flag
 * and the exact API and formula versions, and only then reads the fields. The only state is the
 * constant endpoint.
 */
package jp.ac.valrivex.ema.sameuraplus.data

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object SameuraPlusApi {
    private const val API_URL =
        "https://api.sameura-plus.example/cgi-bin/sameura_plus_api.cgi"

    /**
     * The openConnection factory defaults to opening a real URL connection, and a caller can pass
     * another one. Both timeouts are 10,000 ms and are set before responseCode, which is what
     * opens the connection.
     */
    fun downloadText(
        url: String,
        openConnection: (String) -> HttpURLConnection = { target ->
            URL(target).openConnection() as HttpURLConnection
        }
    ): String {
        val connection = openConnection(url)
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000

        return try {
            val code = connection.responseCode
            // Any status outside 2xx throws, so a 304 or a 404 ends with "HTTP error: 404" and no
            // body is read.
            if (code !in 200..299) {
                throw IllegalStateException("HTTP error: $code")
            }

            connection.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
                reader.readText()
            }
        } finally {
            // This runs on every path, including success, a bad status and a failed read.
            connection.disconnect()
        }
    }

    fun fetchFromNetwork(fetchedAtEpochMillis: Long): SameuraPlusData =
        fetchFromNetwork(fetchedAtEpochMillis) { url -> downloadText(url) }

    /**
     * Inside this body the downloadText parameter shadows the object's own downloadText, so the
     * call below uses the function that was passed in.
     */
    fun fetchFromNetwork(
        fetchedAtEpochMillis: Long,
        downloadText: (String) -> String
    ): SameuraPlusData =
        fetch(fetchedAtEpochMillis) {
            downloadText(API_URL)
        }

    /**
     * fetchText is called exactly once, before parsing, and any exception it throws reaches the
     * caller unchanged.
     */
    fun fetch(
        fetchedAtEpochMillis: Long,
        fetchText: () -> String
    ): SameuraPlusData =
        parseJson(fetchText(), fetchedAtEpochMillis)

    fun parseJson(json: String, fetchedAtEpochMillis: Long): SameuraPlusData {
        val root = JSONObject(json)

        // A missing ok key counts as false, and a missing version key becomes an empty string, so
        // either one fails its check.
        require(root.optBoolean("ok", false)) { "API response is not OK" }
        val apiVersion = root.optString("api_version", "")
        require(apiVersion == "1.1") {
            "Unsupported API version: $apiVersion"
        }
        val formulaVersion = root.optString("formula_version", "")
        require(formulaVersion == "2.0-current-weighted") {
            "Unsupported formula version: $formulaVersion"
        }
        // A missing or JSON-null value gets its own message here, instead of failing later inside
        // getDouble.
        require(root.has("sameura_plus") && !root.isNull("sameura_plus")) {
            "sameura_plus is missing"
        }

        // Each get call throws JSONException when its key is missing or its value cannot be
        // converted, so one bad field rejects the whole response.
        val sameura = root.getJSONObject("sameura").parseWaterSource()
        val kagawaDams = root.getJSONObject("kagawa_dams").parseWaterSource()
        val ponds = root.getJSONObject("ponds").parseWaterSource()
        val source = root.getJSONObject("source")
        val sameuraPlus = root.getDouble("sameura_plus")
        val normalRatio = root.getDouble("normal_ratio")
        val description = root.getString("description")
        val judgment = root.getString("judgment")
        val judgmentClass = root.getString("judgment_class")
        val updatedAt = root.getString("updated_at")
        val sourceName = source.getString("name")
        val sourceUrl = source.getString("url")
        val webUrl = root.getString("url")

        return SameuraPlusData(
            apiVersion = apiVersion,
            formulaVersion = formulaVersion,
            sameuraPlus = sameuraPlus,
            normalRatio = normalRatio,
            description = description,
            judgment = judgment,
            judgmentClass = judgmentClass,
            updatedAt = updatedAt,
            sameura = sameura,
            kagawaDams = kagawaDams,
            ponds = ponds,
            sourceName = sourceName,
            sourceUrl = sourceUrl,
            webUrl = webUrl,
            fetchedAtEpochMillis = fetchedAtEpochMillis
        )
    }

    /**
     * Reads the API's snake_case keys, while the cache codec uses camelCase names for the same
     * values.
     */
    private fun JSONObject.parseWaterSource(): WaterSourceData =
        WaterSourceData(
            name = getString("name"),
            current = getDouble("current"),
            weight = getDouble("weight"),
            normal = getDouble("normal"),
            normalRatio = getDouble("normal_ratio"),
            asOf = getString("as_of")
        )
}

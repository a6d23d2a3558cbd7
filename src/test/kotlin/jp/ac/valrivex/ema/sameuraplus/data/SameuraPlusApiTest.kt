/*
 * Runs on the plain JVM runner. parse applies one change to SAMPLE_DOCUMENT through org.json and
 * parses the result with fetched time 42, so each case differs from a good document by that change
 * alone. downloadText is tested with a factory that returns FakeConnection, so no socket is
 * opened.
 */
package jp.ac.valrivex.ema.sameuraplus.data

import java.net.HttpURLConnection
import java.net.URL
import jp.ac.valrivex.ema.sameuraplus.SAMPLE_DOCUMENT
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SameuraPlusApiTest {
    private fun parse(change: JSONObject.() -> Unit) =
        SameuraPlusApi.parseJson(JSONObject(SAMPLE_DOCUMENT).apply(change).toString(), 42L)

    @Test
    fun parsesAGoodDocument() {
        val data = parse {}
        assertEquals(61.77, data.sameuraPlus, 0.0)
        assertEquals("low", data.judgmentClass)
        // The expected WaterSourceData takes name, current, weight, normal, ratio and as_of, in
        // that order.
        assertEquals(WaterSourceData("県内15ダム", 55.1, 0.3, 60.3, 91.38, "2026-12-15T09:00+09:00"), data.kagawaDams)
        assertEquals("貯水率入力", data.sourceName)
        assertEquals("https://sameura-plus.example/", data.webUrl)
        assertEquals(42L, data.fetchedAtEpochMillis)
    }

    @Test
    fun rejectsDocumentsThatItCannotTrust() {
        // Returns the message of the IllegalArgumentException that parsing throws.
        fun rejected(change: JSONObject.() -> Unit) =
            assertThrows(IllegalArgumentException::class.java) { parse(change) }.message
        assertEquals("API response is not OK", rejected { put("ok", false) })
        assertEquals("Unsupported API version: 1.0", rejected { put("api_version", "1.0") })
        assertEquals("Unsupported formula version: 1.0", rejected { put("formula_version", "1.0") })
        assertEquals("sameura_plus is missing", rejected { put("sameura_plus", JSONObject.NULL) })
        // A missing required field gets no message of its own; org.json's JSONException from the
        // getter passes out unchanged.
        assertThrows(JSONException::class.java) { parse { getJSONObject("ponds").remove("as_of") } }
    }

    /**
     * Answers with a fixed code and body, does nothing on connect and records whether disconnect
     * was called.
     */
    private class FakeConnection(private val code: Int) : HttpURLConnection(URL("https://api.sameura-plus.example/")) {
        var disconnected = false
        override fun getResponseCode() = code
        override fun getInputStream() = "本文".byteInputStream()
        override fun disconnect() { disconnected = true }
        override fun usingProxy() = false
        override fun connect() {}
    }

    @Test
    fun downloadTextReadsOnlyA2xxAnswerAndAlwaysDisconnects() {
        val ok = FakeConnection(200)
        // downloadText takes the url and a connection factory, so the test can hand back its own
        // connection.
        assertEquals("本文", SameuraPlusApi.downloadText("u") { ok })
        assertTrue(ok.disconnected)
        // downloadText has set a 10 000 ms connect timeout on the connection it was given.
        assertEquals(10_000, ok.connectTimeout)

        val notFound = FakeConnection(404)
        // A non-2xx code throws an IllegalStateException that names the code, and the connection
        // is still disconnected.
        val error = assertThrows(IllegalStateException::class.java) { SameuraPlusApi.downloadText("u") { notFound } }
        assertEquals("HTTP error: 404", error.message)
        assertTrue(notFound.disconnected)
    }
}

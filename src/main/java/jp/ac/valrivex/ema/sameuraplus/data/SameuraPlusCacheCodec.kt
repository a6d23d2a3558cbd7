/*
 * Converts a SameuraPlusData record to and from a JSON string for the cache. encode and decode are
 * mirror images, and each nested water source becomes its own object through a matching pair of
 * private helpers. The keys are camelCase, unlike the API's snake_case, and decode skips the ok
 * and version checks that the API parser applies.
 */
package jp.ac.valrivex.ema.sameuraplus.data

import org.json.JSONObject

object SameuraPlusCacheCodec {
    /**
     * Every field is written under its own key, so the record round-trips to an equal value.
     */
    fun encode(data: SameuraPlusData): String =
        JSONObject().apply {
            put("apiVersion", data.apiVersion)
            put("formulaVersion", data.formulaVersion)
            // org.json refuses NaN and infinite doubles, so a non-finite value makes encode throw.
            put("sameuraPlus", data.sameuraPlus)
            put("normalRatio", data.normalRatio)
            put("description", data.description)
            put("judgment", data.judgment)
            put("judgmentClass", data.judgmentClass)
            put("updatedAt", data.updatedAt)
            put("sameura", data.sameura.encode())
            put("kagawaDams", data.kagawaDams.encode())
            put("ponds", data.ponds.encode())
            put("sourceName", data.sourceName)
            put("sourceUrl", data.sourceUrl)
            put("webUrl", data.webUrl)
            // Written as a long and read back with getLong, so the fetch time survives the round
            // trip without losing precision.
            put("fetchedAtEpochMillis", data.fetchedAtEpochMillis)
        }.toString()

    /**
     * Any missing key or wrong type throws JSONException, and no version check runs, so a stored
     * record with any apiVersion loads as long as its shape matches.
     */
    fun decode(json: String): SameuraPlusData {
        val root = JSONObject(json)
        return SameuraPlusData(
            apiVersion = root.getString("apiVersion"),
            formulaVersion = root.getString("formulaVersion"),
            sameuraPlus = root.getDouble("sameuraPlus"),
            normalRatio = root.getDouble("normalRatio"),
            description = root.getString("description"),
            judgment = root.getString("judgment"),
            judgmentClass = root.getString("judgmentClass"),
            updatedAt = root.getString("updatedAt"),
            sameura = root.getJSONObject("sameura").decodeWaterSource(),
            kagawaDams = root.getJSONObject("kagawaDams").decodeWaterSource(),
            ponds = root.getJSONObject("ponds").decodeWaterSource(),
            sourceName = root.getString("sourceName"),
            sourceUrl = root.getString("sourceUrl"),
            webUrl = root.getString("webUrl"),
            fetchedAtEpochMillis = root.getLong("fetchedAtEpochMillis")
        )
    }

    /**
     * The key names here must stay identical to those in decodeWaterSource, or cached entries can
     * no longer be decoded.
     */
    private fun WaterSourceData.encode(): JSONObject =
        JSONObject().apply {
            put("name", name)
            put("current", current)
            put("weight", weight)
            put("normal", normal)
            put("normalRatio", normalRatio)
            put("asOf", asOf)
        }

    private fun JSONObject.decodeWaterSource(): WaterSourceData =
        WaterSourceData(
            name = getString("name"),
            current = getDouble("current"),
            weight = getDouble("weight"),
            normal = getDouble("normal"),
            normalRatio = getDouble("normalRatio"),
            asOf = getString("asOf")
        )
}

/*
 * Carries one fetched result with its source links and the epoch-millisecond fetch time used to
 * judge its age.
 */
package jp.ac.valrivex.ema.sameuraplus.data

data class SameuraPlusData(
    val apiVersion: String,
    val formulaVersion: String,
    val sameuraPlus: Double,
    val normalRatio: Double,
    val description: String,
    val judgment: String,
    val judgmentClass: String,
    val updatedAt: String,
    val sameura: WaterSourceData,
    val kagawaDams: WaterSourceData,
    val ponds: WaterSourceData,
    val sourceName: String,
    val sourceUrl: String,
    val webUrl: String,
    val fetchedAtEpochMillis: Long,
) {
    /**
     * Stale only when strictly more than 86,400,000 ms (24 hours) have passed, so a snapshot
     * checked exactly 24 hours after fetching still counts as fresh.
     */
    fun isStale(nowEpochMillis: Long): Boolean =
        nowEpochMillis - fetchedAtEpochMillis > 24 * 60 * 60 * 1000L
}

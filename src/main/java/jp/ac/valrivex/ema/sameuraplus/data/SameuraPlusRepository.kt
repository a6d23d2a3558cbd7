/*
 * Wraps injected suspend functions for reading the cache and for fetching and caching fresh data.
 */
package jp.ac.valrivex.ema.sameuraplus.data

class SameuraPlusRepository(
    private val loadCachedData: suspend () -> SameuraPlusData?,
    private val saveCachedData: suspend (SameuraPlusData) -> Unit,
    private val fetchNetworkData: suspend () -> SameuraPlusData,
) {
    suspend fun loadCached(): SameuraPlusData? = loadCachedData()

    suspend fun refresh(): SameuraPlusData {
        val data = fetchNetworkData()
        // Runs only after a successful fetch, so if fetching throws, the cache keeps its old
        // value.
        saveCachedData(data)
        return data
    }
}

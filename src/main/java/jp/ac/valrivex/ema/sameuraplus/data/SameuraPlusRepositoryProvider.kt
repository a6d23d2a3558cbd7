/*
 * Builds a SameuraPlusRepository that caches through a preferences DataStore and fetches on the IO
 * dispatcher; the optional afterSave hook runs only after each cache save finishes.
 */
package jp.ac.valrivex.ema.sameuraplus.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

val Context.sameuraPlusPreferences: DataStore<Preferences> by preferencesDataStore(name = "sameura_plus")

fun createSameuraPlusRepository(
    context: Context,
    afterSave: suspend () -> Unit = {},
): SameuraPlusRepository {
    // Built from the application context, not the caller's own context.
    val store = SameuraPlusDataStore(context.applicationContext.sameuraPlusPreferences)
    return SameuraPlusRepository(
        loadCachedData = { store.load() },
        saveCachedData = {
            store.save(it)
            afterSave()
        },
        fetchNetworkData = {
            withContext(Dispatchers.IO) {
                // The fetch receives the current wall-clock time in milliseconds.
                SameuraPlusApi.fetchFromNetwork(System.currentTimeMillis())
            }
        },
    )
}

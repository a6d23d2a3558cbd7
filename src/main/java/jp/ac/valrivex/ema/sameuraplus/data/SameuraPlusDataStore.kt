/*
 * Persists the last saved SameuraPlusData as a single string in a Preferences DataStore,
 * converting through SameuraPlusCacheCodec on the way in and out, so each save overwrites the
 * previous entry.
 */
package jp.ac.valrivex.ema.sameuraplus.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

class SameuraPlusDataStore(
    private val dataStore: DataStore<Preferences>,
) {
    suspend fun save(data: SameuraPlusData) {
        val encoded = SameuraPlusCacheCodec.encode(data)
        dataStore.edit { preferences ->
            preferences[LAST_SUCCESSFUL_DATA] = encoded
        }
    }

    suspend fun load(): SameuraPlusData? {
        // Takes only the current snapshot via first(), and a missing key returns null without
        // calling the codec.
        val encoded = dataStore.data.first()[LAST_SUCCESSFUL_DATA] ?: return null
        return SameuraPlusCacheCodec.decode(encoded)
    }

    private companion object {
        val LAST_SUCCESSFUL_DATA = stringPreferencesKey("last_successful_data")
    }
}

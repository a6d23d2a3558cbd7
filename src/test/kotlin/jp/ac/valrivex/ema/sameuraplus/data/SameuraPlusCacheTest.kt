/*
 * Checks that cached data passes unchanged through the codec and through the preferences
 * DataStore, and that data becomes stale only after 24 hours.
 */
package jp.ac.valrivex.ema.sameuraplus.data

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import jp.ac.valrivex.ema.sameuraplus.sampleData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SameuraPlusCacheTest {
    @Test
    fun codecRoundTripKeepsEveryField() {
        // A time with a non-zero millisecond part shows that the codec keeps full precision.
        val data = sampleData(fetchedAtEpochMillis = 1_765_000_000_123L)
        assertEquals(data, SameuraPlusCacheCodec.decode(SameuraPlusCacheCodec.encode(data)))
    }

    @Test
    fun dataStoreLoadsNothingUntilSavedThenTheSavedData() = runBlocking {
        val preferences = ApplicationProvider.getApplicationContext<Application>().sameuraPlusPreferences
        // Cleared first, so load has nothing to find and returns null.
        preferences.edit { it.clear() }
        val store = SameuraPlusDataStore(preferences)
        assertNull(store.load())
        val data = sampleData()
        store.save(data)
        assertEquals(data, store.load())
    }

    @Test
    fun staleOnlyPast24Hours() {
        val day = 24 * 60 * 60 * 1000L
        // With a fetch at 0, passing exactly 86 400 000 ms (24 hours) gives not stale, and one
        // millisecond more gives stale.
        assertFalse(sampleData(fetchedAtEpochMillis = 0).isStale(day))
        assertTrue(sampleData(fetchedAtEpochMillis = 0).isStale(day + 1))
    }
}

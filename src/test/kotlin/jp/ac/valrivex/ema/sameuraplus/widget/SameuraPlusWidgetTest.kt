/*
 * Tests the widget two ways. In the first, it is placed through broadcasts as a launcher would
 * place it, and the test waits for real updates. In the second, it is rendered directly with
 * Glance's compose at a chosen size, which returns RemoteViews that apply inflates so their texts
 * can be read. Every test clears saved data and runs startProcess first, since Glance's updates
 * run through WorkManager. The direct route saves sampleData before each render, so only the size
 * and the fetch time change between cases.
 */
package jp.ac.valrivex.ema.sameuraplus.widget

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.edit
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.compose
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import jp.ac.valrivex.ema.sameuraplus.MainActivity
import jp.ac.valrivex.ema.sameuraplus.awaitWidget
import jp.ac.valrivex.ema.sameuraplus.placeWidget
import jp.ac.valrivex.ema.sameuraplus.data.SameuraPlusDataStore
import jp.ac.valrivex.ema.sameuraplus.data.sameuraPlusPreferences
import jp.ac.valrivex.ema.sameuraplus.sampleData
import jp.ac.valrivex.ema.sameuraplus.startProcess
import jp.ac.valrivex.ema.sameuraplus.stubs.SameuraPlusApiStub
import jp.ac.valrivex.ema.sameuraplus.viewTexts
import jp.ac.valrivex.ema.sameuraplus.writeReadings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SameuraPlusWidgetTest {
    @get:Rule val folder = TemporaryFolder()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun startApp() = runBlocking<Unit> {
        app.sameuraPlusPreferences.edit { it.clear() }
        startProcess(app)
    }

    /**
     * Searches depth first, checking the view itself before its children, and returns null when no
     * view has a click listener.
     */
    private fun clickable(view: View): View? =
        if (view.hasOnClickListeners()) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { clickable(group.getChildAt(it)) } }

    @Test
    fun placedWidgetShowsEachSavedDocumentAndOpensTheApp() {
        val id = placeWidget(app)
        // With nothing saved, the widget shows the waiting text.
        awaitWidget(app, id) { "データ取得待ち" in it }
        // A Glance session lives on for a while after an update and does not run provideGlance
        // again meanwhile; a user opens the app later, once it has ended. Ending its work stands in
        // for that wait.
        WorkManager.getInstance(app).cancelAllWork()

        // use returns the view, and the server stops only after the widget has shown the fetched
        // value.
        val view = SameuraPlusApiStub(writeReadings(folder.newFile())).use {
            ActivityScenario.launch(MainActivity::class.java)
            awaitWidget(app, id) { "61.8" in it }
        }
        assertTrue("やや少ない" in viewTexts(view))

        // The click fires the widget's action, and ShadowApplication records the activity that it
        // starts.
        clickable(view)!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @OptIn(ExperimentalGlanceApi::class)
    private fun widgetTexts(width: Int, height: Int, fetchedAtEpochMillis: Long = System.currentTimeMillis()): List<String> {
        runBlocking { SameuraPlusDataStore(app.sameuraPlusPreferences).save(sampleData(fetchedAtEpochMillis)) }
        // compose renders one RemoteViews for the given size without placing a widget, and apply
        // inflates it under a FrameLayout parent.
        val views = runBlocking { SameuraPlusWidget().compose(app, size = DpSize(width.dp, height.dp)) }
        return viewTexts(views.apply(app, FrameLayout(app)))
    }

    @Test
    fun eachSizeShowsItsOwnDetail() {
        // At 110 × 40 dp, only the title, the value and the judgment remain.
        assertEquals(listOf("早明浦プラス", "61.8", "やや少ない"), widgetTexts(110, 40))
        val standard = widgetTexts(140, 130)
        // 140 × 130 adds the normal ratio but no sources. Widening to 280 adds the sources without
        // the credit line, and a height of 280 adds the description and the credit line.
        assertTrue("平年比 86.4" in standard && "早明浦ダム" !in standard)
        val wide = widgetTexts(280, 130)
        assertTrue(listOf("早明浦ダム", "62.4%", "県内15ダム", "県内ため池").all { it in wide } && "提供：サンプル研究所" !in wide)
        val tall = widgetTexts(140, 280)
        assertTrue(listOf("早明浦ダム", "平年比86.4%。平年をやや下回っています。", "提供：サンプル研究所").all { it in tall })
    }

    @Test
    fun staleDataSaysSoAndFreshDataShowsItsUpdateTime() {
        // Fresh data shows the time from the document's updated_at, not the fetch time. Data
        // fetched at 0 shows the stale text instead.
        assertTrue("更新 12/15 09:00" in widgetTexts(140, 130))
        assertTrue("24時間以上前" in widgetTexts(140, 130, fetchedAtEpochMillis = 0))
    }
}

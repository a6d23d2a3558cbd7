/*
 * Helpers shared by the Robolectric tests. sampleData gives parsed data that matches what
 * SameuraPlusApiStub computes from writeReadings' defaults, and startProcess brings up App Startup
 * so that WorkManager exists. placeWidget registers a widget and requests its update, and
 * awaitWidget polls until the widget's rendered texts pass a check. Widget tests call startProcess
 * first, then placeWidget, then awaitWidget with the id that placeWidget returns.
 */
package jp.ac.valrivex.ema.sameuraplus

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import java.io.File
import java.time.Duration
import jp.ac.valrivex.ema.sameuraplus.data.SameuraPlusApi
import jp.ac.valrivex.ema.sameuraplus.data.SameuraPlusData
import jp.ac.valrivex.ema.sameuraplus.widget.SameuraPlusWidgetReceiver
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A v1.1 document as the API stand-in computes it from [writeReadings]' default readings. */
const val SAMPLE_DOCUMENT = """
{"ok": true, "api_version": "1.1", "formula_version": "2.0-current-weighted",
 "sameura_plus": 61.77, "normal_ratio": 86.4, "judgment": "やや少ない", "judgment_class": "low",
 "description": "平年比86.4%。平年をやや下回っています。", "updated_at": "2026-12-15T09:00:00+09:00",
 "sameura": {"name": "早明浦ダム", "current": 62.4, "normal": 78.0, "weight": 0.5, "normal_ratio": 80.0, "as_of": "2026-12-15T09:00+09:00"},
 "kagawa_dams": {"name": "県内15ダム", "current": 55.1, "normal": 60.3, "weight": 0.3, "normal_ratio": 91.38, "as_of": "2026-12-15T09:00+09:00"},
 "ponds": {"name": "県内ため池", "current": 70.2, "normal": 72.0, "weight": 0.2, "normal_ratio": 97.5, "as_of": "2026-12-15T09:00+09:00"},
 "source": {"name": "貯水率入力", "url": "file:/readings.txt"},
 "url": "https://sameura-plus.example/"}
"""

/**
 * Parses at call time. The default fetch time is now, so the data is fresh unless a test passes an
 * older time, such as 0 for stale data.
 */
fun sampleData(fetchedAtEpochMillis: Long = System.currentTimeMillis()): SameuraPlusData =
    SameuraPlusApi.parseJson(SAMPLE_DOCUMENT, fetchedAtEpochMillis)

/** sameura_plus = 0.5 × 62.4 + 0.3 × 55.1 + 0.2 × 70.2 = 61.77; normal ratio 86.4 % → low. */
fun writeReadings(file: File, sameura: String = "62.4"): File = file.apply {
    // Overwrites the whole file, so a test can change the readings between requests. trimIndent
    // strips the shared indentation, so each line starts with its key and carries the five
    // comma-separated fields that the server splits.
    writeText(
        """
        sameura = 早明浦ダム, $sameura, 78.0, 0.5, 2026-12-15T09:00+09:00
        kagawa_dams = 県内15ダム, 55.1, 60.3, 0.3, 2026-12-15T09:00+09:00
        ponds = 県内ため池, 70.2, 72.0, 0.2, 2026-12-15T09:00+09:00
        """.trimIndent()
    )
}

/** What Android does at process start: create the manifest's providers (WorkManager's start-up). */
fun startProcess(app: Application) {
    // Creating InitializationProvider runs the App Startup initializers. The authority must be the
    // package name plus ".androidx-startup", which is the one the merged manifest gives this
    // provider.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
}

/**
 * Collects texts depth first, in child order. Views that are neither TextView nor ViewGroup add
 * nothing, and subclasses such as Button count as TextView.
 */
fun viewTexts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { viewTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Places the widget through Robolectric's AppWidgetManager, as a launcher would, and updates it. */
fun placeWidget(app: Application, id: Int = 1): Int {
    val receiver = ComponentName(app, SameuraPlusWidgetReceiver::class.java)
    // Binding the id to the receiver's provider info is what later lets getViewFor return a view
    // for that id.
    shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(
        id,
        AppWidgetProviderInfo().apply { provider = receiver; initialLayout = R.layout.sameura_plus_widget_stub },
    )
    // The explicit component sends the update broadcast only to SameuraPlusWidgetReceiver, and
    // only for this id.
    app.sendBroadcast(
        Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
    )
    return id
}

/** Idles the main looper in small steps until the placed widget's texts pass [shows]. */
fun awaitWidget(app: Application, id: Int, shows: (List<String>) -> Boolean): View {
    // Runs up to 300 rounds of 50 ms looper time plus 10 ms real sleep. That is 15 s of posted
    // main-thread work and at least 3 s of real time, which lets work on other threads move on
    // between checks.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)
        // getViewFor stays null until some RemoteViews has reached the id.
        if (view != null && shows(viewTexts(view))) return view
        Thread.sleep(10)
    }
    throw AssertionError("the widget never showed what was awaited")
}

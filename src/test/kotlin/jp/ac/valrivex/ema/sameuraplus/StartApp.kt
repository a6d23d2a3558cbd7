/*
 * Uses the same helpers and server as the tests, in the order a start needs. startProcess runs
 * before anything reaches WorkManager, the server is up before the activity's first fetch, and the
 * widget is placed only after the server has stopped. The qualifiers give a tall screen, so more
 * of the content fits in one capture.
 */
package jp.ac.valrivex.ema.sameuraplus

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import jp.ac.valrivex.ema.sameuraplus.stubs.SameuraPlusApiStub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry

/**
 * The README's start command, not part of the test run: starts the API stand-in on the readings
 * file -Dreadings names, runs MainActivity in Robolectric until the data shows, prints the screen's
 * texts and, where NATIVE graphics is on, saves target/screenshot.png; then places the widget and
 * prints its texts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        startProcess(app)
        // When the property is absent, error throws an IllegalStateException that carries the
        // usage hint.
        val readings = File(System.getProperty("readings") ?: error("name a readings file: -Dreadings=FILE"))
        SameuraPlusApiStub(readings).use {
            val scenario = ActivityScenario.launch(MainActivity::class.java)
            // The wait ends once neither the loading text nor the fetching text is on screen,
            // whether the fetch succeeded or failed. After 15 s, waitUntil fails.
            compose.waitUntil(15_000) {
                listOf("データを読み込んでいます。", "📡 最新データを取得中...")
                    .all { compose.onAllNodesWithText(it).fetchSemanticsNodes().isEmpty() }
            }
            println("== 画面 ($readings)")
            // The unmerged tree lists texts that merging would fold into a parent node. Each
            // node's Text is a list, hence the flatMap.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
            // Only NATIVE graphics rasterizes drawing, so in any other mode no file is written.
            if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
                scenario.onActivity { activity ->
                    val screen = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
                    screen.draw(Canvas(bitmap))
                    // The path is relative to the working directory. PNG is lossless, so the
                    // quality value of 100 has no effect.
                    File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("== target/screenshot.png")
            }
        }
        println("== ウィジェット")
        // The predicate waits until the waiting text is gone from the widget.
        awaitWidget(app, placeWidget(app)) { "データ取得待ち" !in it }.let(::viewTexts).forEach { println(it) }
    }
}

/*
 * Each test launches MainActivity with ActivityScenario and finds its Compose nodes through an
 * empty compose rule, which attaches to whatever activity is running. Saved data is cleared before
 * every test. SameuraPlusApiStub runs inside use, so after the block the server is gone, and a
 * later launch or click exercises the offline path. Texts are matched as substrings, so "61.8"
 * finds the value 61.77 shown with one decimal.
 */
package jp.ac.valrivex.ema.sameuraplus

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import jp.ac.valrivex.ema.sameuraplus.data.SameuraPlusDataStore
import jp.ac.valrivex.ema.sameuraplus.data.sameuraPlusPreferences
import jp.ac.valrivex.ema.sameuraplus.stubs.SameuraPlusApiStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each job of the screen, through MainActivity, with the API stand-in serving on port 443. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * createEmptyComposeRule launches nothing itself; ActivityScenario provides the activity.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val store = SameuraPlusDataStore(app.sameuraPlusPreferences)

    @Before
    fun clearSavedData() = runBlocking<Unit> { app.sameuraPlusPreferences.edit { it.clear() } }

    private fun readings() = writeReadings(folder.newFile())

    /**
     * Fails with a timeout if no node contains the text within 15 s. fetchSemanticsNodes reads the
     * current tree on each poll.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Scrolls to the node before clicking, so a button outside the visible part of the screen can
     * still be clicked.
     */
    private fun click(text: String, substring: Boolean = false) =
        compose.onNodeWithText(text, substring).performScrollTo().performClick()

    @Test
    fun firstStartShowsTheFetchedDocumentAndSavesIt() {
        SameuraPlusApiStub(readings()).use {
            ActivityScenario.launch(MainActivity::class.java)
            waitFor("61.8")
            listOf("やや少ない", "早明浦ダム 62.4%", "県内15ダム 55.1%", "県内ため池 70.2%", "平年比86.4%")
                .forEach { compose.onNodeWithText(it, substring = true).assertExists() }
        }
        // The saved value keeps the document's 61.77, checked to within 1e-9, while the screen
        // shows it rounded to 61.8.
        assertEquals(61.77, runBlocking { store.load() }!!.sameuraPlus, 1e-9)
    }

    @Test
    fun savedDataShowsWhenTheServerIsDown() {
        SameuraPlusApiStub(readings()).use {
            ActivityScenario.launch(MainActivity::class.java).use { waitFor("61.8") }
        }
        runBlocking {
            val saved = store.load()!!
            // Moving the fetch 25 hours back puts it past the 24-hour limit. The next launch, with
            // the server stopped, therefore shows both the cached-data message and the stale
            // notice.
            store.save(saved.copy(fetchedAtEpochMillis = System.currentTimeMillis() - 25 * 60 * 60 * 1000L))
        }
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("最新データを取得できませんでした。前回取得したデータを表示しています。")
        compose.onNodeWithText("61.8").assertExists()
        compose.onNodeWithText("このデータは24時間以上前に取得されたものです。更新してください。").assertExists()
    }

    @Test
    fun firstStartWithoutServerOffersARetryThatFetches() {
        // With no saved data and no server yet, the error with the retry button shows. The server
        // starts only just before the click.
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("データを取得できませんでした。再試行してください。")
        SameuraPlusApiStub(readings()).use {
            click("再試行")
            waitFor("61.8")
        }
    }

    @Test
    fun updateShowsNewReadings() {
        val file = readings()
        SameuraPlusApiStub(file).use {
            ActivityScenario.launch(MainActivity::class.java)
            waitFor("61.8")
            // With sameura at 80.0: 0.5 × 80.0 + 0.3 × 55.1 + 0.2 × 70.2 = 40 + 16.53 + 14.04 =
            // 70.57, which is shown as 70.6.
            writeReadings(file, sameura = "80.0")
            click("↻ 更新")
            waitFor("早明浦ダム 80.0%")
            compose.onNodeWithText("70.6").assertExists()
        }
    }

    @Test
    fun webButtonOpensTheDocumentsUrl() {
        SameuraPlusApiStub(readings()).use {
            ActivityScenario.launch(MainActivity::class.java)
            waitFor("61.8")
        }
        // The server has stopped by now, yet the button still opens the url from the saved
        // document, which is WEB_URL.
        click("▶ Web", substring = true)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(SameuraPlusApiStub.WEB_URL), intent.data)
    }

    @Test
    fun unreadableReadingsEndInTheErrorMessage() {
        // A missing readings file makes the server answer HTTP 500. This ends in the same message
        // as an unreachable server.
        SameuraPlusApiStub(File(folder.root, "missing.txt")).use {
            ActivityScenario.launch(MainActivity::class.java)
            waitFor("データを取得できませんでした。再試行してください。")
        }
    }
}

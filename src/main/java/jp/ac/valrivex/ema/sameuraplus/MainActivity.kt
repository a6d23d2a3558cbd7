/*
 * Builds the screen's view model once and shows its state. The factory gives the view model a
 * repository made from the application context, plus a suspending callback that redraws every
 * placed SameuraPlusWidget. onCreate passes the view model's uiState and refresh to
 * SameuraPlusScreen inside the app theme.
 */
package jp.ac.valrivex.ema.sameuraplus

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.glance.appwidget.updateAll
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import jp.ac.valrivex.ema.sameuraplus.data.createSameuraPlusRepository
import jp.ac.valrivex.ema.sameuraplus.ui.SameuraPlusScreen
import jp.ac.valrivex.ema.sameuraplus.ui.SameuraPlusViewModel
import jp.ac.valrivex.ema.sameuraplus.ui.theme.早明浦プラスTheme
import jp.ac.valrivex.ema.sameuraplus.widget.SameuraPlusWidget

class MainActivity : ComponentActivity() {
    /**
     * viewModels keeps one instance across configuration changes, and the initializer runs only
     * when none exists yet. The application context is used because the view model and repository
     * can outlive this activity.
     */
    private val viewModel: SameuraPlusViewModel by viewModels {
        viewModelFactory {
            initializer {
                // Every placed widget is redrawn after each successful save.
                SameuraPlusViewModel(
                    createSameuraPlusRepository(applicationContext) {
                        SameuraPlusWidget().updateAll(applicationContext)
                    }
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            早明浦プラスTheme {
                // collectAsStateWithLifecycle collects only while the activity is at least
                // started, and each new state recomposes the screen through this delegated read.
                val uiState by viewModel.uiState.collectAsStateWithLifecycle()
                SameuraPlusScreen(uiState, onRefresh = viewModel::refresh)
            }
        }
    }
}

/*
 * Exposes screen state as a read-only StateFlow backed by one private MutableStateFlow, and every
 * update replaces the whole value with a copy. On creation it first publishes whatever the
 * repository has cached, then runs the same refresh routine that refresh() launches. On success
 * the fresh data and its staleness replace the state. On failure the existing data stays and only
 * a message is set.
 */
package jp.ac.valrivex.ema.sameuraplus.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.ac.valrivex.ema.sameuraplus.data.SameuraPlusRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SameuraPlusViewModel(
    private val repository: SameuraPlusRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(SameuraPlusUiState())
    val uiState: StateFlow<SameuraPlusUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            val cached = repository.loadCached()
            _uiState.value = _uiState.value.copy(
                data = cached,
                isStale = cached?.isStale(System.currentTimeMillis()) == true
            )
            refreshInternal()
        }
    }

    fun refresh() {
        viewModelScope.launch {
            refreshInternal()
        }
    }

    private suspend fun refreshInternal() {
        // Clearing errorMessage here hides the previous failure message while a retry is loading.
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        try {
            val data = repository.refresh()
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                data = data,
                errorMessage = null,
                isStale = data.isStale(System.currentTimeMillis())
            )
        } catch (e: Exception) {
            // The data kept here comes from the cache or an earlier success, since this branch
            // leaves it untouched, and whether any exists picks which message is shown.
            val cached = _uiState.value.data
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = if (cached != null) {
                    "最新データを取得できませんでした。前回取得したデータを表示しています。"
                } else {
                    "データを取得できませんでした。再試行してください。"
                }
            )
        }
    }
}

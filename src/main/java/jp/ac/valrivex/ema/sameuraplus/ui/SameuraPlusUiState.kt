/*
 * Immutable screen state; the defaults describe an idle screen with no data or error.
 */
package jp.ac.valrivex.ema.sameuraplus.ui

import jp.ac.valrivex.ema.sameuraplus.data.SameuraPlusData

data class SameuraPlusUiState(
  val data: SameuraPlusData? = null,
  val errorMessage: String? = null,
  val isLoading: Boolean = false,
  val isStale: Boolean = false,
)

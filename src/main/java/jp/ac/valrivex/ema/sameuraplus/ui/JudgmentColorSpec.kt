/*
 * Holds a background and content color pair as ARGB longs and converts each to a Compose Color
 * when read.
 */
package jp.ac.valrivex.ema.sameuraplus.ui

import androidx.compose.ui.graphics.Color

internal data class JudgmentColorSpec(
  val backgroundArgb: Long,
  val contentArgb: Long,
) {
  val background: Color
    get() = Color(backgroundArgb.toInt())

  val content: Color
    get() = Color(contentArgb.toInt())
}

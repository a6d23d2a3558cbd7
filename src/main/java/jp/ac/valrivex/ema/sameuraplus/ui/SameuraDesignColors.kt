/*
 * Fixed design colors for the screen's gradient, text, cards, buttons, warnings and loading
 * states, shared by the composables in this package.
 */
package jp.ac.valrivex.ema.sameuraplus.ui

import androidx.compose.ui.graphics.Color

internal object SameuraDesignColors {
  val screenTop = Color(0xFFEAF8FF)
  val screenBottom = Color(0xFFF8FCFF)
  val headerText = Color(0xFF123A8C)
  val accent = Color(0xFF36BCE8)
  val bodyText = Color(0xFF17324A)
  val secondaryText = Color(0xFF58718A)
  val heroBackground = Color(0xFFE7F7FF)
  val cardBackground = Color(0xFFFFFFFF)
  val cardBorder = Color(0xFFD5EAF5)
  val metricBackground = Color(0xFFF2FAFE)
  val metaBackground = Color(0xFFF0F9FD)
  val primaryButton = Color(0xFF1458B5)
  val warningBackground = Color(0xFFFFF4D6)
  val warningContent = Color(0xFF735000)
  val loadingBackground = Color(0xFFE2F4FF)
  /**
   * Aliases primaryButton, so changing primaryButton also changes the updating indicator's color.
   */
  val loadingContent = primaryButton
}

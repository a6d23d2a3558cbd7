/*
 * Holds the remaining dark-scheme colors that DarkColorScheme in Theme.kt reads alongside the
 * WaterDark constants; internal limits them to this module.
 */
package jp.ac.valrivex.ema.sameuraplus.ui.theme

import androidx.compose.ui.graphics.Color

internal object ColorTokens {
    val darkOnPrimary = Color(0xFF00344F)
    val darkPrimaryContainer = Color(0xFF064B67)
    val darkSecondary = Color(0xFF66D5E3)
    val darkOnSecondary = Color(0xFF00363D)
    val darkOutline = Color(0xFF78939A)
    val darkError = Color(0xFFFFB4AB)
}

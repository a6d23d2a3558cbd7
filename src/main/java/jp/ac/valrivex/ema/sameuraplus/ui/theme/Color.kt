/*
 * Declares the palette constants that Theme.kt feeds into its light and dark Material color
 * schemes; the dark set here covers only some roles, and ColorTokens supplies the rest.
 */
package jp.ac.valrivex.ema.sameuraplus.ui.theme

import androidx.compose.ui.graphics.Color

val WaterPrimary = Color(0xFF0B4F8A)
val WaterOnPrimary = Color(0xFFFFFFFF)
val WaterPrimaryContainer = Color(0xFFDDF4FA)
val WaterOnPrimaryContainer = Color(0xFF073B63)
val WaterSecondary = Color(0xFF0EA5B7)
val WaterOnSecondary = Color(0xFFFFFFFF)
val WaterSecondaryContainer = Color(0xFFDDF8FB)
val WaterOnSecondaryContainer = Color(0xFF083C46)
val WaterTertiary = Color(0xFF36B9D0)
val WaterBackground = Color(0xFFF3FAFC)
val WaterSurface = Color(0xFFFFFFFF)
val WaterSurfaceVariant = Color(0xFFE8F5F8)
val WaterOutline = Color(0xFFB7D5DD)
/**
 * WaterText serves as both onBackground and onSurface in the light scheme, and WaterTextSecondary
 * serves as onSurfaceVariant.
 */
val WaterText = Color(0xFF17324A)
val WaterTextSecondary = Color(0xFF526B7B)
val WaterError = Color(0xFFB91C1C)

// Dark theme: water-blue on dark blue-grey, not pure black
val WaterDarkPrimary = Color(0xFF8DD9ED)
val WaterDarkBackground = Color(0xFF0C1B24)
val WaterDarkSurface = Color(0xFF122630)
val WaterDarkSurfaceVariant = Color(0xFF193540)
val WaterDarkText = Color(0xFFE5F4F7)
val WaterDarkTextSecondary = Color(0xFFAFCBD2)

/*
 * Builds one light and one dark Material 3 color scheme from the palette constants and wraps
 * content in MaterialTheme with the shared Typography. The composable chooses a scheme only from
 * its darkTheme flag, so callers get the light scheme unless they pass true.
 */
package jp.ac.valrivex.ema.sameuraplus.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColorScheme: ColorScheme = lightColorScheme(
    primary = WaterPrimary,
    onPrimary = WaterOnPrimary,
    primaryContainer = WaterPrimaryContainer,
    onPrimaryContainer = WaterOnPrimaryContainer,
    secondary = WaterSecondary,
    onSecondary = WaterOnSecondary,
    secondaryContainer = WaterSecondaryContainer,
    onSecondaryContainer = WaterOnSecondaryContainer,
    tertiary = WaterTertiary,
    background = WaterBackground,
    surface = WaterSurface,
    surfaceVariant = WaterSurfaceVariant,
    onBackground = WaterText,
    onSurface = WaterText,
    onSurfaceVariant = WaterTextSecondary,
    outline = WaterOutline,
    error = WaterError
)

/**
 * Roles not passed here, such as tertiary and secondaryContainer, keep darkColorScheme's own
 * default values.
 */
private val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = WaterDarkPrimary,
    onPrimary = ColorTokens.darkOnPrimary,
    primaryContainer = ColorTokens.darkPrimaryContainer,
    onPrimaryContainer = WaterDarkText,
    secondary = ColorTokens.darkSecondary,
    onSecondary = ColorTokens.darkOnSecondary,
    background = WaterDarkBackground,
    surface = WaterDarkSurface,
    surfaceVariant = WaterDarkSurfaceVariant,
    onBackground = WaterDarkText,
    onSurface = WaterDarkText,
    onSurfaceVariant = WaterDarkTextSecondary,
    outline = ColorTokens.darkOutline,
    error = ColorTokens.darkError
)

@Composable
fun 早明浦プラスTheme(
    darkTheme: Boolean = false,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Both schemes are top-level vals built once, so every call and recomposition reuses the same
    // two instances.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography = Typography,
        content = content
    )
}

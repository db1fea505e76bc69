/*
 * Wraps content in MaterialTheme coloured from the app palette and, as a side effect, switches the
 * shared ThemeColors to dark or light before anything reads it.
 */
package app.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.lightColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/** Wraps a screen's content in the app's colours, dark ones in the night mode. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // isDark must be set before ThemeColors.current is read below; in the other order the previous
    // mode's palette would be used.
    val dark = isSystemInDarkTheme()
    ThemeColors.isDark = dark
    val palette = ThemeColors.current
    // lightColors serves both modes; copy(isLight = !dark) then marks the set as dark for Material
    // components.
    val colors = lightColors(
        primary = palette.primary,
        onPrimary = palette.onPrimary,
        secondary = palette.secondary,
        background = palette.background,
        surface = palette.surface,
        onSurface = palette.onSurface,
        onBackground = palette.textPrimary,
        error = palette.error,
    ).copy(isLight = !dark)
    MaterialTheme(colors = colors, content = content)
}

/**
 * AppTheme.colors reads ThemeColors.current on every access, so it follows the last mode AppTheme
 * set.
 */
object AppTheme {
    val colors: ThemePalette get() = ThemeColors.current
}

/** Icons shared by the app's components. */
object AppModule {
    fun clearIcon(): ImageVector = Icons.Filled.Clear
}

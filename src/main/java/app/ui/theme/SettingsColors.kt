package app.ui.theme

import androidx.compose.ui.graphics.Color

/** Radio button colours of the map layer list: the chosen one, the others. */
val AccentColor: Color get() = ThemeColors.current.accent
val SecondaryColor: Color get() = ThemeColors.current.textSecondary

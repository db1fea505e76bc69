package app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Radio button colours of the map layer list: the chosen one, the others. */
val AccentColor: Color get() = ThemeColors.current.accent
val SecondaryColor: Color get() = ThemeColors.current.textSecondary

/** The padding around a screen's main button. */
val defaultPadding: Dp = 16.dp

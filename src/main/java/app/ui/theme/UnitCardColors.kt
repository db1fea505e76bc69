package app.ui.theme

import androidx.compose.ui.graphics.Color

/** The colour of the separators between a unit card's widgets. */
val dividerColor: Color
    get() = ThemeColors.current.dividerColor

/** The tint of the icons on a unit card's indicator widgets. */
val indicatorIconTint: Color
    get() = ThemeColors.current.onPrimary

/** The background of the snackbar that warns about the unit card's sensor limit. */
val SnackbarBackgroundColor: Color
    get() = ThemeColors.current.textPrimary

/** The thumb of a switch that is off, on the unit card configuration screens. */
val SwitchUncheckedThumbColor: Color
    get() = ThemeColors.current.surface

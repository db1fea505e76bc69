/*
 * Defines two fixed palettes, light and dark, and a switch that picks one. ThemePalette holds the
 * base colours as constructor values and derives its many aliases from them through getters.
 * ThemeColors.current chooses a palette from isDark at every read, and AppColors, as well as the
 * top-level colour getters elsewhere, go through it, so every read follows the mode AppTheme last
 * set. LightPalette leaves the four defaulted constructor colours at their defaults, while
 * DarkPalette passes its own for all four.
 */
package app.ui.theme

import androidx.compose.ui.graphics.Color

/** Colours of the track playback controls. */
class PlaybackColors(
    val start: Color,
    val stop: Color,
    val icon: Color,
)

/** Colours of status marks. */
class StatusColors(
    val warning: Color,
)

/**
 * The app's palette. Several names stand for one colour where screens name it differently
 * (textPrimary/primaryText/textColor/text, ...); each keeps its value here so the screens agree.
 */
class ThemePalette(
    val primary: Color,
    val onPrimary: Color,
    val secondary: Color,
    val accent: Color,
    val background: Color,
    val surface: Color,
    val onSurface: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val disabledText: Color,
    val divider: Color,
    val error: Color,
    val success: Color,
    val warning: Color,
    val selectedBackground: Color = Color(0xFFE3F2FD),
    val surfaceVariant: Color = Color(0xFFEEF0F3),
    val secondaryContainer: Color = Color(0xFFE0F2F1),
    val fillFour: Color = Color(0xFFDADDE2),
) {
    /**
     * Aliases with get() hold no field and re-read the base property; the base values are vals, so
     * each alias is fixed for one palette instance. For example, screenBackground in DarkPalette
     * returns that palette's background.
     */
    val backgroundColor get() = background
    val screenBackground get() = background
    /**
     * Recomputed on each read as the palette's own warning at alpha 0.12, so the light and dark
     * palettes give different surfaces.
     */
    val warningSurface get() = warning.copy(alpha = 0.12f)
    val itemBackground get() = surface
    val widgetBackground get() = surface
    val controlBackground get() = surface
    val onSurfaceVariant get() = textSecondary
    val fillPrimary get() = surface
    val fillSecondary get() = surfaceVariant
    val imageholder get() = divider
    /**
     * overlay and infoBackground are initialised fields, not constructor parameters, so both
     * palettes hold the same values.
     */
    val overlay = Color(0x66000000)
    val infoBackground = Color(0xFF323232)

    val text get() = textPrimary
    val textColor get() = textPrimary
    val primaryText get() = textPrimary
    val primaryTextColor get() = textPrimary
    val textPrimaryInverted get() = onPrimary
    val secondaryText get() = textSecondary
    val secondaryTextColor get() = textSecondary
    val secondaryTextDisabledColor get() = disabledText
    val highlightText get() = accent
    val inactive get() = textTertiary
    val disabled get() = disabledText
    val onSnackbar get() = onPrimary

    val dividerColor get() = divider
    val outline get() = divider
    val selectionBorder get() = accent

    val iconTint get() = textSecondary
    val iconColor get() = textSecondary
    val disabledIconColor get() = disabledText

    val buttonTextColor get() = onPrimary
    val buttonBackgroundColor get() = primary
    val buttonDisabledBackgroundColor get() = divider
    val buttonDisabledTextColor get() = textTertiary

    /**
     * These indicator colours are fixed fields, equal in light and dark mode, unlike timeLabel and
     * timeLine, which follow the palette.
     */
    val parkingIndicator = Color(0xFF1E88E5)
    val speedIndicator = Color(0xFF43A047)
    val timeLabel get() = textSecondary
    val timeLine get() = divider

    /**
     * status and playback build a new object on every read; playback maps start to success, stop
     * to error and icon to onPrimary.
     */
    val status get() = StatusColors(warning = warning)
    val playback get() = PlaybackColors(start = success, stop = error, icon = onPrimary)

    /**
     * Named colours that do not change with the mode; they are not tied to the base colours.
     */
    val red = Color(0xFFE53935)
    val purple = Color(0xFF8E24AA)
    val blue = Color(0xFF1E88E5)
    val green = Color(0xFF43A047)
    val yellow = Color(0xFFFDD835)
    val gray = Color(0xFF757575)
}

/** A light palette: dark text on light surfaces. */
val LightPalette = ThemePalette(
    primary = Color(0xFF1565C0),
    onPrimary = Color(0xFFFFFFFF),
    secondary = Color(0xFF00897B),
    accent = Color(0xFF1E88E5),
    background = Color(0xFFF2F3F5),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF212121),
    textPrimary = Color(0xFF212121),
    textSecondary = Color(0xFF616161),
    textTertiary = Color(0xFF8A8A8A),
    disabledText = Color(0xFFB0B0B0),
    divider = Color(0xFFE0E0E0),
    error = Color(0xFFD32F2F),
    success = Color(0xFF388E3C),
    warning = Color(0xFFF57C00),
)

/** A dark palette: light text on dark surfaces, for the night mode. */
val DarkPalette = ThemePalette(
    primary = Color(0xFF1565C0),
    onPrimary = Color(0xFFFFFFFF),
    secondary = Color(0xFF4DB6AC),
    accent = Color(0xFF64B5F6),
    background = Color(0xFF121212),
    surface = Color(0xFF1E1E1E),
    onSurface = Color(0xFFE0E0E0),
    textPrimary = Color(0xFFE0E0E0),
    textSecondary = Color(0xFFB0B0B0),
    textTertiary = Color(0xFF8A8A8A),
    disabledText = Color(0xFF5C5C5C),
    divider = Color(0xFF2C2C2C),
    error = Color(0xFFEF5350),
    success = Color(0xFF66BB6A),
    warning = Color(0xFFFFA726),
    selectedBackground = Color(0xFF1A3A5C),
    surfaceVariant = Color(0xFF2A2C30),
    secondaryContainer = Color(0xFF1C3A37),
    fillFour = Color(0xFF3A3D42),
)

/**
 * Holds the shared mode flag that AppTheme writes and every colour getter reads.
 */
object ThemeColors {
    /** Whether the screens are drawn at night; AppTheme sets it from the night mode of the screen's configuration. */
    var isDark: Boolean = false

    // Chosen at each read, not stored. Because isDark starts false, reads made before AppTheme
    // first runs return LightPalette. isDark is a plain var, not Compose state, so a reader only
    // picks up a new value when it runs again.
    val current: ThemePalette get() = if (isDark) DarkPalette else LightPalette

    /** The same palette, as the screens that say ThemeColors.colors read it. */
    val colors: ThemePalette
        get() = current
}

/** Colours of controls: fields, switches, radio buttons and messages. */
object AppColors {
    /**
     * Each getter goes through ThemeColors.current at access time, so a value read after the mode
     * switch reflects the new palette; selectedTint, checkmarkColor and radioSelected all resolve
     * to accent.
     */
    val accent get() = ThemeColors.current.accent
    val error get() = ThemeColors.current.error
    val success get() = ThemeColors.current.success
    val disabledColor get() = ThemeColors.current.disabledText
    val iconTint get() = ThemeColors.current.iconTint
    val iconColor get() = ThemeColors.current.iconColor
    val selectedTint get() = ThemeColors.current.accent
    val checkmarkColor get() = ThemeColors.current.accent
    val radioSelected get() = ThemeColors.current.accent
    val radioUnselected get() = ThemeColors.current.textSecondary
    /**
     * A fixed field, the same in both modes, unlike the palette-backed getters around it.
     */
    val uncheckedThumb = Color(0xFFF1F1F1)
    val unfocusedIndicator get() = ThemeColors.current.divider
}

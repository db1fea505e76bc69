package app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Colours of the event marks on the track timeline; the blink colours alternate with the plain ones. */
object TrackColors {
    fun normalColor() = Color(0xFF1E88E5)
    fun normalBlinkColor() = Color(0xFF90CAF9)
    fun alarmColor() = Color(0xFFD32F2F)
    fun alarmBlinkColor() = Color(0xFFEF9A9A)
    fun eventNormalColor() = Color(0xFF616161)
    fun eventBlinkColor() = Color(0xFFBDBDBD)
}

/** [size] undone from the system font scale, for labels that must fit a fixed scale. */
@Composable
fun adjustedFontSize(size: TextUnit): TextUnit = with(LocalDensity.current) { (size.value / fontScale).sp }

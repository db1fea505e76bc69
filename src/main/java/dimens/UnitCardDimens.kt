package dimens

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Sizes of the unit card's text and icon. */
object UnitCardDimens {
    fun bodyFontSize(): TextUnit = 14.sp

    /** The unit icon's side in dp. */
    fun iconSize(): Int = 36
}

/*
 * Draws a thin vertical line of a caller-given height, coloured by the current palette's divider.
 */
package app.ui.verticaldivider

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

/** Vertical line of [height] between items of a row. */
@Composable
fun VerticalDivider(height: Dp) {
    // An empty Box is sized only by its modifiers: the caller's height and Dimens.dividerThickness
    // as its width.
    Box(
        modifier = Modifier
            .height(height)
            .width(Dimens.dividerThickness)
            .background(ThemeColors.current.divider)
    )
}

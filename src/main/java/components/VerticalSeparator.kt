/*
 * Draws the separator as an empty Box, given a fixed width and full height and filled with the
 * color.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A 1 dp vertical line as high as its row. */
@Composable
fun VerticalSeparator(color: Color, modifier: Modifier = Modifier) {
    // The caller's modifier is applied before the 1 dp width, the full height and the color.
    androidx.compose.foundation.layout.Box(
        modifier = modifier
            .width(1.dp)
            .fillMaxHeight()
            .background(color)
    )
}

/*
 * Draws the separator as an empty Box, given a fixed height and full width and filled with the
 * color.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A 1 dp horizontal line as wide as its column. */
@Composable
fun HorizontalSeparator(color: Color, modifier: Modifier = Modifier) {
    // The caller's modifier is applied before the 1 dp height, the full width and the color.
    androidx.compose.foundation.layout.Box(
        modifier = modifier
            .height(1.dp)
            .fillMaxWidth()
            .background(color)
    )
}

/*
 * Draws a full-width box filled with the given color, the theme's primary by default, with a
 * centered spinner tinted to contrast with that fill.
 */
package app.presentation.indicator

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.theme.ThemeColors

@Composable
fun AppCircularProgressIndicator (
    modifier: Modifier = Modifier,
    color: Color = ThemeColors.current.primary
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(color)
            .clickable(enabled = false, onClick = {}),
        contentAlignment = Alignment.Center
    ) {
        // contentColorFor here comes from the material library, so it matches color against that
        // library's theme colors and otherwise falls back to the current LocalContentColor.
        CircularProgressIndicator(color = contentColorFor(color))
    }
}

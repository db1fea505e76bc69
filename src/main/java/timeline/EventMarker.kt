package timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.theme.ThemeColors

/**
 * The playhead at the centre of the timeline: a thin vertical line, greyed once playback stands at
 * the end of the track (offset).
 */
@Composable
fun EventMarker(offset: Boolean, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(2.dp, 79.dp)
            .background(if (offset) ThemeColors.current.textSecondary else ThemeColors.current.accent)
    )
}

/*
 * Renders a 40dp-high time scale in which every TrackEventItem is stacked in one top-start Box.
 * Each item is pushed right by its width value in dp, so width acts as an x position rather than a
 * size. Items that carry a name become a centred text label, and items without one become a short
 * vertical tick. Children are drawn in list order, so a later item paints over an earlier one
 * where they overlap.
 */
package timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.trackplayer.TrackEventItem
import app.ui.theme.ThemeColors
import app.ui.theme.adjustedFontSize

//region - timeScale
@Composable
fun TimeScaleFragment(timeScaleItems: List<TrackEventItem>, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp),
        contentAlignment = Alignment.TopStart
    ) {
        timeScaleItems.forEach {
            val label = it.name
            // For width 120, the label box spans 120 to 160dp, so its text is centred at 140dp,
            // while a tick for the same value sits at 120dp.
            if(label != null) TimeScaleLabel(
                width = 40.dp,
                label = label,
                modifier = Modifier
                    .offset(x = it.width.dp)
                    .height(40.dp)
            )
            else TimeScaleLine(
                modifier = Modifier.offset(x = it.width.dp)
            )
        }
    }
}

@Composable
private fun TimeScaleLabel(width: Dp, label: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .width(width)
            .fillMaxHeight(),
        contentAlignment = Alignment.Center
    ) {
        // maxLines = 1 keeps a long label on one line inside the 40dp box instead of letting it
        // wrap down into the scale's height.
        Text(
            text = label,
            color = ThemeColors.current.textSecondary,
            fontSize = adjustedFontSize(14.sp),
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(
                baselineShift = BaselineShift(0.1f)
            )
        )
    }
}


@Composable
private fun TimeScaleLine(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxHeight(),
        contentAlignment = Alignment.Center
    ) {
        // The outer box fills the full 40dp height and centres this 1dp by 9dp mark vertically
        // within it.
        Box(
            modifier = Modifier
                .size(1.dp, 9.dp)
                .background(ThemeColors.current.divider)
        )
    }
}

// endregion - timeScale

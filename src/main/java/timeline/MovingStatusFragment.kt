/*
 * Draws a 6dp-high strip with one bar per TimelineSegment, placed side by side.
 * MovingStatusFragment picks either a dashed canvas line or a solid box for each segment. The
 * segment's width becomes the bar width in dp, and its speed string becomes the bar colour. An
 * empty list yields a single dashed line across the full width in the default colour. Both helpers
 * add a leading '#' before calling Android's parseColor, so the string must be bare hex digits or
 * parsing throws.
 */
package timeline

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.trackplayer.TimelineSegment

@Composable
private fun DashedMovingStatus(
    modifier: Modifier = Modifier,
    hexColor: String = "80E0ED"
) {
    // The 3dp inset on each side shortens the drawing area, leaving a small gap at both ends of
    // the width the bar is given.
    Canvas(modifier = modifier.padding(start = 3.dp, end = 3.dp)
    ) {
        // The line is centred at y = 3dp with a 6dp stroke, so it covers 0 to 6dp, the same height
        // as the solid bars. The dashes repeat every 13dp: 6dp drawn, then 7dp blank.
        drawLine(
            start = Offset(0f, 3.dp.toPx()),
            end = Offset(size.width, 3.dp.toPx()),
            color = Color(AndroidColor.parseColor("#$hexColor")),
            strokeWidth = 6.dp.toPx(),
            cap = StrokeCap.Butt,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 7.dp.toPx()), 0f)
        )
    }
}

@Composable
private fun MovingStatus(width: Dp, hexColor: String, modifier: Modifier = Modifier) {
    // The 6dp height is fixed to match the strip; only the width changes from segment to segment.
    Box(
        modifier = modifier
            .width(width)
            .height(6.dp)
            .background(
                color = Color(AndroidColor.parseColor("#$hexColor"))
            )
    )
}

@Composable
fun MovingStatusFragment(movingStatusElements: List<TimelineSegment>, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        if(movingStatusElements.isEmpty()) DashedMovingStatus(modifier = Modifier.fillMaxWidth())
        else Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            movingStatusElements.forEach {
                // Empty positions, breaks and stretches not loaded yet are drawn dashed; every other element is a
                // solid bar.
                if (it.isEmpty || it.isBreak || it.isMovingParameterAvailable)
                    // A segment with width 40 gets a 40dp slot, and after the two 3dp insets, 34dp
                    // of it holds dashes.
                    DashedMovingStatus(modifier = Modifier.width(it.width.dp), hexColor = it.speed)
                else
                    MovingStatus(width = it.width.dp, hexColor = it.speed)
            }
        }
    }
}

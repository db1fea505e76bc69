/*
 * Draws a collapsible section: a full-width 48dp header row showing the title and a down arrow,
 * with the caller's content below it. The panel keeps no open/closed state of its own. The caller
 * passes `expanded` and receives header taps through `onStateChange`, so the caller must flip the
 * flag and recompose. That one flag drives both the arrow's rotation animation and whether the
 * content is shown.
 */
package app.interval

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

object AppExpansionPanel {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun render(
        title: String,
        expanded: Boolean,
        modifier: Modifier = Modifier,
        onStateChange: () -> Unit,
        content: @Composable () -> Unit
    ) {
        // The animation runs toward 180 degrees when `expanded` is true and toward 0 when it is
        // false. If the flag changes mid-animation, it reverses from its current angle rather than
        // jumping.
        val angleState = animateFloatAsState(if (expanded) 180f else 0f)

        // The state's value is read inside this function when the Icon is built, not captured
        // here, so each animation frame recomposes the Icon with the current angle.
        fun angle(): Float = angleState.value

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Every tap on the header calls `onStateChange` and nothing else, so a caller that
            // ignores it leaves the panel unchanged.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(ThemeColors.current.surface)
                    .combinedClickable(onClick = { onStateChange() })
                    .padding(start = Dimens.horizontalPadding, end = Dimens.horizontalPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = ThemeColors.current.textColor,
                    fontSize = Dimens.textSize,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 24.sp
                )
                // The weighted spacer takes all width the title leaves unused, which pushes the
                // arrow to the trailing edge.
                Spacer(modifier = Modifier.weight(1f))
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = "",
                    modifier = Modifier.rotate(angle()),
                    tint = ThemeColors.current.iconTint
                )
            }

            // Content is composed only while `expanded` is true, animating in and out; after
            // collapsing, its composable state is dropped.
            AnimatedVisibility(visible = expanded) { content() }
        }
    }
}

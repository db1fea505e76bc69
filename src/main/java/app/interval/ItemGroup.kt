/*
 * Draws a clickable group header row: a bold one-line title over a secondary subtitle, a toggle at
 * the end, and a progress indicator below. Unlike showItem, neither the toggle nor the progress
 * indicator can be turned off. The whole column takes the click, so the toggle's checked state
 * comes only from the caller.
 */
package app.interval

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ui.spacer.HorizontalSpacer
import progress.ProgressIndicator
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import toggle.Toggle

@Composable fun showItemGroup(title: String, subtitle: String, checked: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier.background(ThemeColors.current.background).clickable(onClick = onClick),
    ) {
        Row(
            modifier = Modifier.height(70.dp).padding(start = Dimens.horizontalPadding, end = Dimens.horizontalPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted inner column gives the two texts the width the toggle leaves. Only the
            // title is held to one line with an ellipsis, so the subtitle may wrap within the
            // fixed 70 dp height.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = title,
                    color = ThemeColors.current.textPrimary,
                    fontSize = Dimens.titleTextSize,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = subtitle,
                    color = ThemeColors.current.textSecondary,
                    fontSize = Dimens.subtitleTextSize,
                )
            }
            HorizontalSpacer(width = Dimens.endSpacing)
            // With no change callback, taps reach the column's onClick, and the toggle only
            // mirrors checked.
            Toggle(checked = checked, onCheckedChange = null)
        }
        // The indicator is drawn for every group, below the row and inside the clickable area.
        ProgressIndicator()
    }
}

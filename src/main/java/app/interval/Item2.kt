/*
 * Draws one clickable list row. The row holds a caller-supplied image, a single-line title that
 * takes the leftover width, and either a toggle or a done icon at the end, with an optional
 * progress indicator beneath it. The whole column takes the click, so the toggle gets no change
 * callback of its own, and its checked state comes only from the caller.
 */
package app.interval

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import br.rastreasul.rastreasul.R
import app.ui.spacer.HorizontalSpacer
import progress.ProgressIndicator
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import toggle.Toggle

@Composable fun showItem(
    image: @Composable () -> Unit,
    title: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    showCheckbox: Boolean = true,
    showProgress: Boolean = true,
    onClick: () -> Unit,
) {
    val colors = ThemeColors
    // The click handler sits on the whole column, so a tap on the row or on the progress indicator
    // below it calls onClick.
    Column(
        modifier = modifier.background(colors.current.background).clickable(onClick = onClick),
    ) {
        // The fixed 70 dp height keeps rows the same size whatever the image or title.
        Row(
            modifier = Modifier.height(70.dp).padding(start = Dimens.horizontalPadding, end = Dimens.horizontalPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            image()
            HorizontalSpacer(width = Dimens.iconSpacing)
            // weight(1f) gives the title the width left after the image, spacers and end widget.
            Text(
                modifier = Modifier.weight(1f),
                text = title,
                color = colors.current.textPrimary,
                fontSize = Dimens.titleTextSize,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            HorizontalSpacer(width = Dimens.endSpacing)
            if (showCheckbox) {
                // With a null callback, taps reach the column's onClick, and the toggle only
                // mirrors checked.
                Toggle(checked = checked, onCheckedChange = null)
            } else {
                // Without a toggle, a checked item only shows a done mark
                if (checked) {
                    Icon(
                        painter = painterResource(R.drawable.ic_done),
                        contentDescription = null,
                        tint = colors.current.accent,
                    )
                }
            }
        }
        // showProgress defaults to true, so callers must pass false to leave the indicator out.
        if (showProgress) {
            ProgressIndicator()
        }
    }
}

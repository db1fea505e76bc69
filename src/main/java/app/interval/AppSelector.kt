/*
 * Draws one selectable option: a 70dp row with single-line text and, when selected, a tinted check
 * mark, with a ProgressIndicator beneath. A tap anywhere in the column, including the indicator
 * area, calls `onSelect`. Selection is owned by the caller, which passes `selected` back in.
 */
package app.interval

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import progress.ProgressIndicator
import app.ui.spacer.HorizontalSpacer
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

object AppSelector {
    @Composable
    fun render(
        text: String,
        selected: Boolean,
        modifier: Modifier = Modifier,
        onSelect: () -> Unit
    ) {
        // The background is applied before `clickable`, so the click ripple draws over the
        // background colour.
        Column(
            modifier = modifier
                .background(color = ThemeColors.current.background)
                .clickable(onClick = { onSelect() }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .height(70.dp)
                    .padding(start = Dimens.horizontalPadding, end = Dimens.horizontalPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the text whatever width the spacer and check leave, and text
                // longer than that is cut to one line with an ellipsis.
                Text(
                    text = text,
                    modifier = Modifier.weight(1f),
                    color = ThemeColors.current.textColor,
                    fontSize = Dimens.textSize,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                HorizontalSpacer(width = Dimens.spacing)
                // When not selected, no image is laid out, so the text's weighted width grows by
                // the icon's width and ellipsizing can shift between states.
                if (selected)
                    Image(
                        imageVector = Icons.Filled.Check,
                        contentDescription = "",
                        colorFilter = ColorFilter.tint(AppColors.selectedTint)
                    )
            }

            // The indicator is composed in every state, whatever `selected` is.
            ProgressIndicator()
        }
    }
}

/*
 * Lays out one labelled value of the unit parameters card as a horizontal row on the theme
 * surface, with the text stacked on the left and the caller's composable, if any, after it.
 */
package app.track.unitparameters

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography

/** One cell of the unit parameters card: a small title over its value, with an optional trailing icon. */
@Composable
fun ActionType(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    icon: (@Composable () -> Unit)? = null,
) {
    // The caller's modifier comes first in the chain, so any padding it adds lies outside the
    // surface background and the inner padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(ThemeColors.current.surface)
            .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width the icon leaves. A long value is then cut
        // off by the ellipsis instead of pushing the icon off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, style = Typography.bodySmall, color = ThemeColors.current.textSecondary)
            Text(
                text = value,
                style = Typography.body,
                color = ThemeColors.current.textPrimary,
                maxLines = maxLines,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // With no icon nothing is drawn here, and the column spans the whole row.
        icon?.invoke()
    }
}

/*
 * Draws a date-interval card: a tinted icon, a title, a start date and time, an end date and time,
 * and a menu button offering four preset interval types. Tapping the start row or the end row
 * calls onFromClick or onToClick. Choosing a menu entry passes an IntervalType to
 * onChangeInterval. The card itself keeps only the menu's open state. The selected flag switches
 * every text and icon color between an active and a muted theme color, and two flags add a
 * progress indicator before and after the content.
 */
package app.interval

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import br.rastreasul.rastreasul.R
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import model.IntervalType
import progress.ProgressIndicator
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography

/**
 * The four strings are shown exactly as given, so formatting them is the caller's job, and edits
 * reach the caller only through the three callbacks.
 */
@Composable
fun AppInterval(
    title: String,
    fromDate: String,
    fromTime: String,
    toDate: String,
    toTime: String,
    modifier: Modifier = Modifier,
    selected: Boolean = true,
    showLeadingProgress: Boolean = true,
    showTrailingProgress: Boolean = true,
    onFromClick: () -> Unit,
    onToClick: () -> Unit,
    onChangeInterval: (IntervalType) -> Unit,
) {
    // Open state of the preset menu. It is kept across recompositions by remember, starts closed,
    // and is lost if the card leaves the composition.
    val showMenu = remember { mutableStateOf(false) }
    // This is emitted before the Column rather than inside it, so the indicator lands in whatever
    // layout the caller places the card in, while the trailing one sits inside the Column.
    if (showLeadingProgress) ProgressIndicator()

    // The caller's modifier comes first and the surface background after it, so any padding or
    // size the caller sets encloses the painted area.
    Column(
        modifier = modifier.background(ThemeColors.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Row(
            modifier = Modifier.height(150.dp).padding(Dimens.padding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            val intervalIcon = painterResource(R.drawable.ic_interval)
            val iconTint =
                if (selected) ThemeColors.colors.accent else ThemeColors.colors.inactive

            Icon(
                painter = intervalIcon,
                contentDescription = null,
                tint = iconTint
            )
            VerticalDivider(thickness = Dimens.dividerThickness)

            // weight(1f) gives this column all the width left after the icon, divider and menu
            // button, which pushes the menu button to the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Selected uses primaryText, otherwise secondaryText; the date texts below follow
                // the same rule.
                val titleColor =
                    if (selected) ThemeColors.colors.primaryText else ThemeColors.colors.secondaryText
                Text(
                    text = title,
                    color = titleColor,
                    style = Typography.title
                )

                HorizontalDivider(thickness = Dimens.dividerThickness)
                // The whole start row is one click target, so tapping either the date or the time
                // calls onFromClick.
                Row(
                    modifier = Modifier.clickable(
                        onClick = { onFromClick() }
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val fromDateColor =
                        if (selected) ThemeColors.colors.primaryText else ThemeColors.colors.secondaryText
                    // With maxLines 2 and ellipsis overflow, a long date wraps once and is then
                    // cut off with an ellipsis.
                    Text(
                        text = fromDate,
                        color = fromDateColor,
                        style = Typography.body,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    // Thin vertical line between date and time
                    Spacer(
                        modifier = Modifier
                            .padding(horizontal = Dimens.horizontalPadding)
                            .width(1.dp).height(13.dp)
                            .background(color = ThemeColors.colors.dividerColor),
                    )
                    // Times use highlightText when selected, so they stand out from the dates;
                    // when unselected, dates and times share secondaryText.
                    val fromTimeColor =
                        if (selected) ThemeColors.colors.highlightText else ThemeColors.colors.secondaryText
                    Text(
                        text = fromTime,
                        color = fromTimeColor,
                        style = Typography.body,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
                HorizontalDivider(thickness = Dimens.dividerThickness)

                // Mirrors the start row for the end of the interval; any tap here calls onToClick.
                Row(
                    modifier = Modifier.clickable(
                        onClick = { onToClick() }
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val toDateColor =
                        if (selected) ThemeColors.colors.primaryText else ThemeColors.colors.secondaryText
                    Text(
                        text = toDate,
                        color = toDateColor,
                        style = Typography.body,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    Spacer(
                        modifier = Modifier
                            .padding(horizontal = Dimens.horizontalPadding)
                            .width(1.dp).height(13.dp)
                            .background(color = ThemeColors.colors.dividerColor),
                    )
                    val toTimeColor =
                        if (selected) ThemeColors.colors.highlightText else ThemeColors.colors.secondaryText
                    Text(
                        text = toTime,
                        color = toTimeColor,
                        style = Typography.body,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }

            // The Box is the menu's parent, so the DropdownMenu opens next to the menu button.
            Box(contentAlignment = Alignment.CenterEnd) {

                val moreIcon = painterResource(R.drawable.ic_more)
                val moreTint = if (selected) ThemeColors.colors.accent else ThemeColors.colors.inactive
                // Tapping this image only opens the menu; it is closed by dismissal or by a chosen
                // entry.
                Image(
                    painter = moreIcon,
                    contentDescription = null,
                    modifier = Modifier.clickable { showMenu.value = true },
                    colorFilter = ColorFilter.tint(moreTint)
                )
                // The menu is closed by onDismissRequest, such as a tap outside it, and by every
                // item's onClick, so it never stays open after a choice.
                DropdownMenu(
                    expanded = showMenu.value,
                    onDismissRequest = { showMenu.value = false },
                    modifier = Modifier.width(200.dp).background(ThemeColors.colors.surface)
                ) {
                    // Each entry reports its IntervalType first and then closes the menu. The card
                    // does not store the chosen type, so the caller must pass in the new dates.
                    DropdownMenuItem(
                        onClick = {
                            onChangeInterval(IntervalType.TODAY)
                            showMenu.value = false
                        },
                        content = AppIntervalSingletons.todayItem
                    )
                    DropdownMenuItem(
                        onClick = {
                            onChangeInterval(IntervalType.YESTERDAY)
                            showMenu.value = false
                        },
                        content = AppIntervalSingletons.yesterdayItem
                    )
                    DropdownMenuItem(
                        onClick = {
                            onChangeInterval(IntervalType.WEEK)
                            showMenu.value = false
                        },
                        content = AppIntervalSingletons.weekItem
                    )
                    DropdownMenuItem(
                        onClick = {
                            onChangeInterval(IntervalType.MONTH)
                            showMenu.value = false
                        },
                        content = AppIntervalSingletons.monthItem
                    )
                }
            }
        }
        // Placed after the Row inside the Column, so it appears below the card's content on the
        // surface background.
        if (showTrailingProgress) ProgressIndicator()
    }
}

/*
 * Draws a section's title in the section title style and the theme's secondary text colour.
 */
package app.ui.divider

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography

/** Title above a section of rows. */
@Composable
fun SectionHeader(text: String, modifier: Modifier = Modifier) {
    // The padding is added after the caller's modifier, so it sits inside any padding the caller
    // gave. No top padding is added.
    Text(
        text = text,
        modifier = modifier.padding(
            start = Dimens.horizontalPadding,
            end = Dimens.horizontalPadding,
            bottom = Dimens.headerBottomPadding
        ),
        style = Typography.sectionTitle,
        color = ThemeColors.current.secondaryText,
    )
}

/*
 * Draws a full-width row on the surface colour, with a ProgressIndicator above and below when the
 * divider flags are set. Inside, a clickable line shows an optional icon, then the texts taking
 * the spare width, then at the end the option text, a count badge and an external-link icon.
 */
package app.ui.button

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import progress.ProgressIndicator
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography

/**
 * A settings row that opens something: the [text], and under it the current choice ([subtitle])
 * when there is one. A disabled row is greyed and takes no taps.
 */
@Composable
fun AppSelectionButton(
    text: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    enabled: Boolean = true,
    showTopDivider: Boolean = true,
    showBottomDivider: Boolean = true,
    optionText: String? = null,
    isExternalLink: Boolean = false,
    badge: Boolean = false,
    badgeCount: Int = 0,
    icon: Int? = null,
    onClick: () -> Unit,
) {
    Column(modifier = modifier.fillMaxWidth().background(ThemeColors.current.surface)) {
        if (showTopDivider) ProgressIndicator()
        // Only this inner row takes taps, so the indicator lines above and below do not. When
        // enabled is false, the click is off.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
        // The icon is a drawable resource id, followed by a gap as wide as the horizontal padding.
        if (icon != null) {
            Icon(painterResource(icon), contentDescription = null, tint = ThemeColors.current.iconTint)
            Spacer(Modifier.width(Dimens.horizontalPadding))
        }
        // Weight 1f gives the texts all the width the end items leave, which pushes those items to
        // the row's end.
        Column(Modifier.weight(1f)) {
            Text(
                text = text,
                style = Typography.body,
                color = if (enabled) ThemeColors.current.textPrimary else ThemeColors.current.disabledText,
            )
            // A disabled row greys both text lines with disabledText.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = Typography.body2,
                    color = if (enabled) ThemeColors.current.textSecondary else ThemeColors.current.disabledText,
                )
            }
        }
            // The current choice at the row's end, an unread count, and a mark for rows that leave
            // the app.
            if (optionText != null) {
                // The option text stays textSecondary even when the row is disabled.
                Text(text = optionText, style = Typography.body2, color = ThemeColors.current.textSecondary)
            }
            // Shows badgeCount exactly as given, including 0 when only badge is set. It is drawn
            // in the surface colour on an error-coloured circle.
            if (badge) {
                Text(
                    text = badgeCount.toString(),
                    style = Typography.body2,
                    color = ThemeColors.current.surface,
                    modifier = Modifier.background(ThemeColors.current.error, CircleShape).padding(horizontal = 6.dp)
                )
            }
            if (isExternalLink) {
                Icon(Icons.Filled.ExitToApp, contentDescription = null, tint = ThemeColors.current.textSecondary)
            }
        }
        if (showBottomDivider) ProgressIndicator()
    }
}

package app.ui.button

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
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
    onClick: () -> Unit,
) {
    Column(modifier = modifier.fillMaxWidth().background(ThemeColors.current.surface)) {
        if (showTopDivider) ProgressIndicator()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding)
        ) {
            Text(
                text = text,
                style = Typography.body,
                color = if (enabled) ThemeColors.current.textPrimary else ThemeColors.current.disabledText,
            )
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = Typography.body2,
                    color = if (enabled) ThemeColors.current.textSecondary else ThemeColors.current.disabledText,
                )
            }
        }
        if (showBottomDivider) ProgressIndicator()
    }
}

/*
 * Draws a full-width settings row with a label and a material switch. The checked state belongs to
 * the caller: a tap anywhere on the row sends the new value to onToggle, and the switch moves only
 * once the caller passes it back as checked. ProgressIndicator may be drawn above and below the
 * row, depending on the two show flags.
 */
package app.ui.toggle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import progress.ProgressIndicator
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography

/** A settings row with a switch; a tap anywhere on an enabled row flips it and calls [onToggle]. */
@Composable
fun AppSwitchButton(
    text: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showTopDivider: Boolean = true,
    showBottomDivider: Boolean = true,
    onToggle: (Boolean) -> Unit,
) {
    // The surface background covers the whole column, so the row and the composables above and
    // below it share one backdrop.
    Column(modifier = modifier.fillMaxWidth().background(ThemeColors.current.surface)) {
        // Drawn only when showTopDivider is true; both flags default to true, so stacked rows each
        // draw both unless the caller turns one off.
        if (showTopDivider) ProgressIndicator()
        // toggleable gives the whole row one click target announced as a switch; it calls onToggle
        // with the opposite of checked and ignores taps while enabled is false. Placed before
        // padding, it also covers the padded area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onToggle)
                .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.smallPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label all the width the switch leaves, so a long label wraps
            // instead of pushing the switch out; a disabled row greys the text.
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                style = Typography.body,
                color = if (enabled) ThemeColors.current.textPrimary else ThemeColors.current.disabledText,
            )
            // The row handles the taps, so the switch itself takes none.
            Switch(
                checked = checked,
                onCheckedChange = null,
                enabled = enabled,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = AppColors.accent,
                    checkedTrackColor = AppColors.accent,
                    uncheckedThumbColor = AppColors.uncheckedThumb,
                ),
            )
        }
        // Drawn under the row only when showBottomDivider is true.
        if (showBottomDivider) ProgressIndicator()
    }
}

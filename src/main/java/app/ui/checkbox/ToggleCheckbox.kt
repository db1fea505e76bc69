/*
 * A stateless Material checkbox in the app's colours. The caller holds checked and updates it from
 * onCheckedChange.
 */
package app.ui.checkbox

import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.runtime.Composable
import app.ui.theme.AppColors
import app.ui.theme.ThemeColors

/** A checkbox that reports its new state to [onCheckedChange]. */
@Composable
fun ToggleCheckbox(checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // A disabled box takes disabledColor and ignores taps, so onCheckedChange is not called.
    Checkbox(
        checked = checked,
        onCheckedChange = onCheckedChange,
        enabled = enabled,
        colors = CheckboxDefaults.colors(
            checkedColor = AppColors.accent,
            uncheckedColor = AppColors.radioUnselected,
            checkmarkColor = ThemeColors.current.onPrimary,
            disabledColor = AppColors.disabledColor,
        ),
    )
}

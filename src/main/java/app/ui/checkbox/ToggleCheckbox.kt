package app.ui.checkbox

import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.AppColors
import app.ui.theme.ThemeColors

/** A checkbox that reports its new checked state. */
@Composable
fun ToggleCheckbox(
    checked: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit,
) {
    Checkbox(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = CheckboxDefaults.colors(
            checkedColor = AppColors.accent,
            uncheckedColor = AppColors.radioUnselected,
            checkmarkColor = ThemeColors.current.onPrimary,
            disabledColor = AppColors.disabledColor,
        ),
    )
}

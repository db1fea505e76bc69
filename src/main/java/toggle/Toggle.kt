package toggle

import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.AppColors
import app.ui.theme.ThemeColors

/**
 * The list rows' checkbox. It reports its new checked state to [onCheckedChange]; with no handler
 * it takes no taps, and the row handles them.
 */
@Composable
fun Toggle(
    checked: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onCheckedChange: ((Boolean) -> Unit)?,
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

/*
 * A Material TriStateCheckbox in the app's accent colours. The caller owns the state and must
 * change it in onToggle, because a tap only calls that.
 */
package app.ui.checkbox

import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import app.ui.theme.AppColors
import app.ui.theme.ThemeColors

/** Checkbox with on, off and indeterminate states; a tap calls [onToggle]. */
@Composable
fun AppTriStateCheckbox(
    state: ToggleableState,
    modifier: Modifier = Modifier,
    onToggle: () -> Unit,
) {
    // The checkmark uses onPrimary so that it shows on the accent fill.
    TriStateCheckbox(
        state = state,
        onClick = onToggle,
        modifier = modifier,
        colors = CheckboxDefaults.colors(
            checkedColor = AppColors.accent,
            uncheckedColor = AppColors.radioUnselected,
            checkmarkColor = ThemeColors.current.onPrimary,
        ),
    )
}

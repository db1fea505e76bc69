/*
 * Shows a full-width snackbar for a SnackbarUiState, picking the background from its status and
 * showing its string resource as text.
 */
package ui.snackbar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Snackbar
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

@Composable
fun AppSnackbar(
    uiState: SnackbarUiState,
) {
    // Only INFO gets the info background; any other status, which today means ERROR, uses the
    // error color.
    val background =
        if (uiState.status == SnackbarStatus.INFO) {
            ThemeColors.current.infoBackground
        } else {
            ThemeColors.current.error
        }

    Snackbar(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = background,
    ) {
        Text(
            text = stringResource(uiState.stringResourceId),
            color = ThemeColors.current.onSnackbar,
            fontSize = Dimens.snackbarTextSize,
        )
    }
}

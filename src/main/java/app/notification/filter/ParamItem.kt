/*
 * Draws one row of the parameter picker as a full-width line where the name fills the remaining
 * width and a check icon follows when the UI state's selected parameter equals this name.
 */
package app.notification.filter

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

/** A parameter name in the picker's list; the picked one carries a check mark. */
@Composable
fun ParamItem(
    uiState: ParamInMessageSelectionUiState,
    parameter: String,
    onClick: () -> Unit
) {
    // clickable comes before padding, so a tap anywhere in the padded row reaches onClick, not
    // only a tap on the text.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(parameter, Modifier.weight(1f), color = ThemeColors.current.textPrimary)
        // The match is by plain string equality, so two rows with the same name would both show
        // the check.
        if (uiState.selectedParameter == parameter) {
            // A null content description makes accessibility services skip the icon.
            Icon(Icons.Filled.Done, contentDescription = null, tint = ThemeColors.current.accent)
        }
    }
}

/*
 * Draws the unit editor's form without state of its own: every shown value comes from uiState and
 * every change goes back as an event through handleUiEvent, so the form shows only what the view
 * model returns. Save stays disabled until nameValidation is VALID, and the error under the name
 * also needs showNameValidation. A LaunchedEffect leaves the screen when saving succeeds, while
 * ERROR adds a message at the bottom and keeps the user on the form.
 */
package app.unitedit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.appbar.AppBar
import app.ui.icon.IconImage
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography
import br.rastreasul.rastreasul.R
import unitedit.BralaViaViewModel
import unitedit.EventGroup
import unitedit.SaveStatus
import unitedit.UnitEditViewModel

/**
 * The unit editor's form: the name with its check, the icon (a tap opens the library) and the
 * icon's rotation, each as the user may change it; Save sends them and leaves once stored.
 */
@Composable
fun UnitEditScreen(
    uiState: EventGroup,
    handleUiEvent: (BralaViaViewModel) -> Unit,
    onIconClick: () -> Unit,
    navigateBack: () -> Unit,
) {
    // Keyed on saveStatus, the effect restarts only when the status changes, so navigateBack runs
    // once per change to SAVED_SUCCESSFULLY instead of on each recomposition; a status that is
    // already SAVED_SUCCESSFULLY at first composition leaves at once.
    LaunchedEffect(uiState.saveStatus) {
        if (uiState.saveStatus == SaveStatus.SAVED_SUCCESSFULLY) navigateBack()
    }
    Scaffold(
        topBar = {
            AppBar(
                title = stringResource(R.string.edit_unit),
                actions = {
                    TextButton(
                        onClick = { handleUiEvent(BralaViaViewModel.Save) },
                        enabled = uiState.nameValidation == UnitEditViewModel.NameValidation.VALID,
                    ) {
                        Text(stringResource(R.string.unit_edit_save), color = ThemeColors.current.onPrimary)
                    }
                },
                onBackClick = navigateBack,
            )
        },
        backgroundColor = ThemeColors.current.background,
    ) { paddings ->
        Column(modifier = Modifier.padding(paddings).background(ThemeColors.current.surface)) {
            // The field shows uiState.name, not text of its own: a keystroke appears only once the
            // view model puts the changed name back into the state.
            TextField(
                value = uiState.name,
                onValueChange = { handleUiEvent(BralaViaViewModel.NameChanged(it)) },
                enabled = uiState.canEditName,
                label = { Text(stringResource(R.string.unit_name)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(Dimens.padding),
            )
            // For example, SHORT with showNameValidation false shows no message, yet Save is still
            // disabled by the VALID check in the app bar.
            if (uiState.showNameValidation && uiState.nameValidation != UnitEditViewModel.NameValidation.VALID) {
                Text(
                    text = stringResource(
                        if (uiState.nameValidation == UnitEditViewModel.NameValidation.SHORT) R.string.unit_edit_name_short
                        else R.string.unit_edit_name_incorrect
                    ),
                    color = ThemeColors.current.error,
                    style = Typography.bodySmall,
                    modifier = Modifier.padding(horizontal = Dimens.padding),
                )
            }
            // When canEditIcon is false, taps are ignored but the current icon is still drawn.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = uiState.canEditIcon) { onIconClick() }
                    .padding(Dimens.padding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.unit_edit_icon), modifier = Modifier.weight(1f), style = Typography.body)
                IconImage(iconUrl = uiState.iconUrl)
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(Dimens.padding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.unit_edit_rotate_icon), modifier = Modifier.weight(1f), style = Typography.body)
                // The switch only mirrors iconRotate; a toggle the view model does not store
                // leaves it as it was.
                Switch(
                    checked = uiState.iconRotate,
                    onCheckedChange = { handleUiEvent(BralaViaViewModel.IconRotateChanged(it)) },
                    enabled = uiState.canEditOther,
                )
            }
            // The message stays for as long as saveStatus remains ERROR.
            if (uiState.saveStatus == SaveStatus.ERROR) {
                Text(
                    text = stringResource(R.string.unit_edit_save_error),
                    color = ThemeColors.current.error,
                    modifier = Modifier.padding(Dimens.padding),
                )
            }
        }
    }
}

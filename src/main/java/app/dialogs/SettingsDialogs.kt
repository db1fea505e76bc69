package app.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import app.ringtone.AndroidSound
import app.settings3.AlertSound
import app.settings3.AutoLockMode
import app.settings3.ThemeMode
import app.ui.button.AppRadioButtonGroup
import br.rastreasul.rastreasul.R

/**
 * The settings screen's choice dialogs: a radio list of the values' labels, the current one
 * selected. Choosing a value hands it on and closes the dialog.
 */
@Composable
fun ChangeNightModeHandler(current: ThemeMode, onDismiss: () -> Unit, onSelect: (ThemeMode) -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        AppRadioButtonGroup(
            title = stringResource(R.string.settings_theme),
            options = ThemeMode.values().map { stringResource(it.labelRes) },
            initialIndex = current.ordinal,
            onOptionSelected = { index ->
                onSelect(ThemeMode.values()[index])
                onDismiss()
            }
        )
    }
}

/**
 * Each tap plays the sound as a preview and keeps the dialog open, so sounds can be compared;
 * closing the dialog is left to onDismiss.
 */
@Composable
fun ChangeRingtoneHandler(current: AlertSound, sound: AndroidSound, onDismiss: () -> Unit, onSelect: (AlertSound) -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        AppRadioButtonGroup(
            title = stringResource(R.string.sound),
            options = AlertSound.values().map { stringResource(it.labelRes) },
            initialIndex = current.ordinal,
            onOptionSelected = { index ->
                val chosen = AlertSound.values()[index]
                sound.play(chosen)
                onSelect(chosen)
            }
        )
    }
}

@Composable
fun ChangeAutoLockHandler(current: AutoLockMode, onDismiss: () -> Unit, onSelect: (AutoLockMode) -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        AppRadioButtonGroup(
            title = stringResource(R.string.settings_autolock),
            options = AutoLockMode.values().map { stringResource(it.labelRes) },
            initialIndex = current.ordinal,
            onOptionSelected = { index ->
                onSelect(AutoLockMode.values()[index])
                onDismiss()
            }
        )
    }
}

/** The help choices: send feedback, open the FAQ or the sound settings. */
@Composable
fun SettingsHelpActions(onSendFeedback: () -> Unit, onFaq: () -> Unit, onOpenSound: () -> Unit) {
    Column {
        TextButton(onClick = onSendFeedback) { Text(stringResource(R.string.feedback)) }
        TextButton(onClick = onFaq) { Text(stringResource(R.string.faq_open_doc)) }
        TextButton(onClick = onOpenSound) { Text(stringResource(R.string.sound)) }
    }
}

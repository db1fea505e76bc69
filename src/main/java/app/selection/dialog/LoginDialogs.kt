package app.selection.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import app.ui.theme.ThemeColors
import br.rastreasul.rastreasul.R

/**
 * Asks to confirm an action. Confirm runs confirmListener and then dismissListener; cancel or a
 * tap outside runs dismissListener only.
 */
@Composable
fun ConfirmDialog(
    content: String,
    dismissListener: () -> Unit,
    confirmListener: () -> Unit
) {
    AlertDialog(
        onDismissRequest = dismissListener,
        text = { Text(text = content, color = ThemeColors.current.onSurface) },
        confirmButton = {
            TextButton(onClick = {
                confirmListener()
                dismissListener()
            }) { Text(stringResource(R.string.yes)) }
        },
        dismissButton = {
            TextButton(onClick = dismissListener) { Text(stringResource(R.string.no)) }
        },
        containerColor = ThemeColors.current.surface
    )
}

/**
 * Asks for an auth hash. OK hands the entered text, trimmed, to confirmListener when it is not
 * blank, then closes the dialog.
 */
@Composable
fun AuthHashDialog(
    title: String,
    dismissListener: () -> Unit,
    confirmListener: (String) -> Unit
) {
    var hash by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = dismissListener,
        title = { Text(text = title, color = ThemeColors.current.onSurface) },
        text = {
            OutlinedTextField(value = hash, onValueChange = { hash = it }, singleLine = true)
        },
        confirmButton = {
            TextButton(onClick = {
                if (hash.isNotBlank()) confirmListener(hash.trim())
                dismissListener()
            }) { Text(stringResource(android.R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = dismissListener) { Text(stringResource(R.string.cancel)) }
        },
        containerColor = ThemeColors.current.surface
    )
}

/**
 * Tells that the local session has expired. OK runs confirmListener and closes the dialog.
 */
@Composable
fun ExpiredDialog(
    content: String,
    dismissListener: () -> Unit,
    confirmListener: () -> Unit
) {
    AlertDialog(
        onDismissRequest = dismissListener,
        text = { Text(text = content, color = ThemeColors.current.onSurface) },
        confirmButton = {
            TextButton(onClick = {
                confirmListener()
                dismissListener()
            }) { Text(stringResource(android.R.string.ok)) }
        },
        containerColor = ThemeColors.current.surface
    )
}

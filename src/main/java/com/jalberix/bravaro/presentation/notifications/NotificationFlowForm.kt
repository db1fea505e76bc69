/*
 * Lays out the shared, stateless form of the notification flow: a top bar with a back arrow, then
 * a scrolling column of name and text fields, the unit picker button, a slot for the caller's
 * trigger fields and the save button. It owns no state: every value comes from
 * NotificationFlowState and every edit or click goes straight to the caller's callbacks. The
 * fields therefore change only once the view model updates the state.
 */
package com.jalberix.bravaro.presentation.notifications

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import br.rastreasul.rastreasul.R

/**
 * The form every notification screen of the flow shows: name, text, the units it watches (opens
 * the unit picker), the screen's own trigger fields, and save.
 */
@Composable
fun NotificationFlowForm(
    title: String,
    state: NotificationFlowState,
    onNameChange: (String) -> Unit,
    onTextChange: (String) -> Unit,
    onSelectUnits: () -> Unit,
    onSave: () -> Unit,
    onNavigateBack: () -> Unit,
    triggerFields: @Composable () -> Unit = {}
) {
    // The content padding keeps the column below the top bar, and the column adds a 16 dp margin
    // and scrolls when the trigger fields make it taller than the screen.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { Icon(Icons.Filled.ArrowBack, contentDescription = null) }
                }
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState())
        ) {
            OutlinedTextField(
                value = state.name,
                onValueChange = onNameChange,
                label = { Text(stringResource(R.string.notification_name)) },
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = state.text,
                onValueChange = onTextChange,
                label = { Text(stringResource(R.string.notification_text)) },
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            OutlinedButton(onClick = onSelectUnits, modifier = Modifier.fillMaxWidth()) {
                // Lists the chosen units' names, comma-separated; with none chosen it shows the
                // select prompt.
                Text(
                    if (state.units.isEmpty()) stringResource(R.string.select_units)
                    else state.units.joinToString { it.name }
                )
            }
            Spacer(Modifier.height(8.dp))
            // Slot for the screen's own fields; it is empty by default, so the form then goes
            // straight to save.
            triggerFields()
            Spacer(Modifier.height(16.dp))
            // canSave needs a non-blank name and a unit, and it goes false while isSaving, which
            // blocks a second tap during a save.
            Button(onClick = onSave, enabled = state.canSave, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.save_notification))
            }
        }
    }
}

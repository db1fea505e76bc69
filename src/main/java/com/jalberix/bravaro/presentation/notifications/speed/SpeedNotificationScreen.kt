/*
 * Builds the form for a speed notification: the shared notification flow form handles name, text,
 * units and saving, and this screen adds a numeric field for the limit. Typed text goes to
 * setMaxSpeed, which stores it under MAX_SPEED only if every character is a digit. The field then
 * shows whatever the collected state holds, so a rejected edit leaves the previous value on
 * screen.
 */
package com.jalberix.bravaro.presentation.notifications.speed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import app.data.NotificationRepository
import app.notifications.ResultStatus
import app.notifications2.getNotificationTitle
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.presentation.notifications.NotificationFlowForm
import com.jalberix.bravaro.presentation.notifications.NotificationFlowViewModel

/** The speed notification: fires above the speed limit the user enters (km/h, digits only). */
class SpeedNotificationViewModel(notificationRepository: NotificationRepository) :
    NotificationFlowViewModel(notificationRepository) {

    fun setMaxSpeed(value: String) {
        // all is true for an empty string, so clearing the field is stored as "". "120" is kept,
        // while "12a" or "-5" is dropped and the earlier value stays. No upper bound or
        // leading-zero check is made here.
        if (value.all { it.isDigit() }) setParameter(MAX_SPEED, value)
    }

    companion object {
        /**
         * Key shared by setMaxSpeed and the field that reads the value back.
         */
        const val MAX_SPEED = "max_speed"
    }
}

@Composable
fun SpeedNotificationScreen(
    viewModel: SpeedNotificationViewModel,
    onSelectUnits: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (ResultStatus) -> Unit
) {
    val state by viewModel.state.collectAsState()
    NotificationFlowForm(
        title = getNotificationTitle(LocalContext.current, NotificationType.SPEED),
        state = state,
        onNameChange = viewModel::setName,
        onTextChange = viewModel::setText,
        onSelectUnits = onSelectUnits,
        onSave = { viewModel.save(onNotificationProcessingStatus) },
        onNavigateBack = onNavigateBack
    ) {
        // The field is controlled: its value comes from state, not from its own input, which is
        // what lets setMaxSpeed veto a keystroke. The Number keyboard only suggests digits; the
        // filter in setMaxSpeed is what enforces them.
        OutlinedTextField(
            value = state.parameters[SpeedNotificationViewModel.MAX_SPEED].orEmpty(),
            onValueChange = viewModel::setMaxSpeed,
            label = { Text(stringResource(R.string.speed_limit)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/*
 * Builds the form for a notification that fires when a message carries a chosen parameter. The
 * shared notification flow form takes the name, text, units and save handling from the view model.
 * This screen adds one button that shows the picked parameter. onSelectParam is only a navigation
 * callback: the value reaches the form when a caller passes it to selectParameter, which stores it
 * in the view model's parameters map for the button to read on the next state.
 */
package com.jalberix.bravaro.presentation.notifications.parameter

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.data.NotificationRepository
import app.notifications.ResultStatus
import app.notifications2.getNotificationTitle
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.presentation.notifications.NotificationFlowForm
import com.jalberix.bravaro.presentation.notifications.NotificationFlowViewModel

/** The parameter-in-message notification: fires on messages that carry the picked parameter. */
class ParameterSelectionViewModel(notificationRepository: NotificationRepository) :
    NotificationFlowViewModel(notificationRepository) {

    /**
     * Stores the value under PARAM, the same key the button reads back, so writer and reader stay
     * in step only through this constant.
     */
    fun selectParameter(parameter: String) = setParameter(PARAM, parameter)

    companion object {
        const val PARAM = "param"
    }
}

@Composable
fun ParamInMessageNotificationScreen(
    viewModel: ParameterSelectionViewModel,
    onSelectUnits: () -> Unit,
    onSelectParam: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (ResultStatus) -> Unit
) {
    // Collecting the view model's state here recomposes the form on every new state, so a
    // parameter stored through selectParameter appears on the button.
    val state by viewModel.state.collectAsState()
    NotificationFlowForm(
        title = getNotificationTitle(LocalContext.current, NotificationType.PARAMETER_IN_MESSAGE),
        state = state,
        onNameChange = viewModel::setName,
        onTextChange = viewModel::setText,
        onSelectUnits = onSelectUnits,
        onSave = { viewModel.save(onNotificationProcessingStatus) },
        onNavigateBack = onNavigateBack
    ) {
        OutlinedButton(onClick = onSelectParam, modifier = Modifier.fillMaxWidth()) {
            val hint = stringResource(R.string.parameter)
            // The hint shows both when the key is absent (orEmpty turns null into "") and when an
            // empty string is stored. For example, with nothing picked yet, the button reads the
            // localized parameter label.
            Text(state.parameters[ParameterSelectionViewModel.PARAM].orEmpty().ifEmpty { hint })
        }
    }
}

/*
 * Provides the alarm (SOS) notification screen: a view model that adds nothing to the shared flow
 * view model, and a composable that binds it to the shared form with no trigger fields. State
 * flows from the view model into the form. Name and text edits go to the view model, while unit
 * picking, navigation and the save result are handed to the caller.
 */
package com.jalberix.bravaro.presentation.notifications.alarm

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import app.data.NotificationRepository
import app.notifications.ResultStatus
import app.notifications2.getNotificationTitle
import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.presentation.notifications.NotificationFlowForm
import com.jalberix.bravaro.presentation.notifications.NotificationFlowViewModel

/** The alarm (SOS) notification: a name, a text and its units; the trigger has no fields. */
class AlarmNotificationViewModel(notificationRepository: NotificationRepository) :
    NotificationFlowViewModel(notificationRepository)

@Composable
fun AlarmNotificationScreen(
    viewModel: AlarmNotificationViewModel,
    onSelectUnits: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (ResultStatus) -> Unit
) {
    /**
     * Recomposes the form on each state change.
     */
    val state by viewModel.state.collectAsState()
    NotificationFlowForm(
        title = getNotificationTitle(LocalContext.current, NotificationType.SOS),
        state = state,
        onNameChange = viewModel::setName,
        onTextChange = viewModel::setText,
        onSelectUnits = onSelectUnits,
        onSave = { viewModel.save(onNotificationProcessingStatus) },
        onNavigateBack = onNavigateBack
    )
}

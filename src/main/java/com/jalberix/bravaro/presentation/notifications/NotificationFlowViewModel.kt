package com.jalberix.bravaro.presentation.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.NotificationRepository
import app.model.UnitItem
import app.notifications.ResultStatus
import app.notifications2.toNotificationTemplate
import geofence.NotificationFlowModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What a notification screen of the flow shows: the notification being made or edited. */
data class NotificationFlowState(
    val name: String = "",
    val text: String = "",
    val units: List<UnitItem> = emptyList(),
    val parameters: Map<String, String> = emptyMap(),
    val isEditMode: Boolean = false,
    val isSaving: Boolean = false
) {
    /** A notification needs a name and at least one unit or group. */
    val canSave: Boolean
        get() = name.isNotBlank() && units.isNotEmpty() && !isSaving
}

/**
 * The common part of the four notification screens (alarm, speed, geofence, parameter): the
 * notification's name, text, units and trigger parameters, saved to the server as a new
 * notification or over the edited one.
 */
open class NotificationFlowViewModel(
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    protected val mutableState = MutableStateFlow(NotificationFlowState())
    val state: StateFlow<NotificationFlowState> = mutableState.asStateFlow()

    private var template: NotificationFlowModel? = null

    /** The flow's screen re-runs reset on each pass; only another template starts over. */
    protected fun isCurrent(notificationTemplate: NotificationFlowModel) = template === notificationTemplate

    /** Starts over from the template (a new one, or the one being edited). */
    open fun reset(isEditMode: Boolean, notificationTemplate: NotificationFlowModel) {
        if (isCurrent(notificationTemplate)) return
        template = notificationTemplate
        mutableState.value = NotificationFlowState(
            name = notificationTemplate.name,
            text = notificationTemplate.text,
            units = notificationTemplate.units,
            parameters = notificationTemplate.controlParameters,
            isEditMode = isEditMode
        )
    }

    fun setSelectedUnits(units: List<UnitItem>) = mutableState.update { it.copy(units = units) }

    fun setName(name: String) = mutableState.update { it.copy(name = name) }

    fun setText(text: String) = mutableState.update { it.copy(text = text) }

    fun setParameter(key: String, value: String) =
        mutableState.update { it.copy(parameters = it.parameters + (key to value)) }

    /** Saves the notification; onResult gets SUCCESS, or FAILURE when the server refused it. */
    fun save(onResult: (ResultStatus) -> Unit) {
        val flowModel = template ?: return
        val current = mutableState.value
        if (!current.canSave) return
        flowModel.name = current.name
        flowModel.text = current.text
        flowModel.units = current.units
        flowModel.controlParameters = current.parameters
        mutableState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            val status = withContext(Dispatchers.IO) {
                runCatching {
                    val notification = flowModel.toNotificationTemplate()
                    // addTemplate sends the edits as an update over the notification's server
                    // record; saveTemplate sends it as a new one.
                    if (current.isEditMode) notificationRepository.addTemplate(notification)
                    else notificationRepository.saveTemplate(notification)
                }.fold({ ResultStatus.SUCCESS }, { ResultStatus.FAILURE })
            }
            mutableState.update { it.copy(isSaving = false) }
            onResult(status)
        }
    }
}

/*
 * Implements the geofence notification screen on top of the shared flow. NorvaLixViewModel keeps a
 * second state flow, the picked geofences and groups, beside the shared state. It writes their ids
 * into the trigger parameters as two comma-separated lists, which save then sends with the rest.
 * reset rebuilds the picks from a template's stored id lists, looking up names in GeoFenceService,
 * and setSelectedGeoFences takes the picker's result. The composable adds a button that shows the
 * picked names and opens the picker through the caller.
 */
package com.jalberix.bravaro.presentation.notifications.geofence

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
import app.geofence.GeoFenceService
import app.notifications.ResultStatus
import app.notifications2.getNotificationTitle
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.presentation.notifications.NotificationFlowForm
import com.jalberix.bravaro.presentation.notifications.NotificationFlowViewModel
import geofence.NotificationFlowModel
import java.io.Serializable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** What the geofence picker hands back to the geofence notification. */
class GeoFenceNotificationState {
    /** A picked geofence, or a geofence group when isGroup. */
    data class GeoFence(val id: Long, val name: String, val isGroup: Boolean) : Serializable
}

/**
 * The geofence notification: fires when a unit enters the picked geofences (and groups); the
 * picked ids go into the trigger as geozone_ids and geozone_group_ids.
 */
class NorvaLixViewModel(notificationRepository: NotificationRepository, private val storedGeoFences: GeoFenceService) :
    NotificationFlowViewModel(notificationRepository) {

    /**
     * Kept apart from NotificationFlowState, so the shared form knows nothing of geofences.
     */
    private val mutableGeoFences = MutableStateFlow<List<GeoFenceNotificationState.GeoFence>>(emptyList())

    /** The geofences picked in this visit of the flow (their names are shown on the screen). */
    val selectedGeoFences: StateFlow<List<GeoFenceNotificationState.GeoFence>> = mutableGeoFences.asStateFlow()

    override fun reset(isEditMode: Boolean, notificationTemplate: NotificationFlowModel) {
        // Checked here as well as in super.reset, because otherwise a re-run with the same
        // template would reload the picks from the template and drop the choices made since.
        if (isCurrent(notificationTemplate)) return
        super.reset(isEditMode, notificationTemplate)
        // The template's geofences and groups, named as stored.
        fun ids(key: String) = notificationTemplate.controlParameters[key].orEmpty().split(",").mapNotNull { it.trim().toLongOrNull() }
        // Example: geozone_ids "3, 7,x" gives ids 3 and 7, and the bad entry is dropped; a missing
        // key gives no ids. Ids with no stored geofence or group drop out, and stored geofences
        // come first, then groups.
        mutableGeoFences.value =
            storedGeoFences.getGeoFences().filter { it.geoFenceId in ids(GEOZONE_IDS) }.map { GeoFenceNotificationState.GeoFence(it.geoFenceId, it.name, false) } +
                storedGeoFences.getGroups().filter { it.geoFencesGroupId in ids(GEOZONE_GROUP_IDS) }.map { GeoFenceNotificationState.GeoFence(it.geoFencesGroupId, it.name, true) }
    }

    fun setSelectedGeoFences(geoFences: List<GeoFenceNotificationState.GeoFence>) {
        mutableGeoFences.value = geoFences
        // Example: geofence 5, group 9 and geofence 6 give geozone_ids "5,6" and geozone_group_ids
        // "9"; with no groups that key is set to an empty string, not removed.
        setParameter(GEOZONE_IDS, geoFences.filter { !it.isGroup }.joinToString(",") { it.id.toString() })
        setParameter(GEOZONE_GROUP_IDS, geoFences.filter { it.isGroup }.joinToString(",") { it.id.toString() })
    }

    companion object {
        const val GEOZONE_IDS = "geozone_ids"
        const val GEOZONE_GROUP_IDS = "geozone_group_ids"
    }
}

@Composable
fun GeoFenceNotificationScreen(
    viewModel: NorvaLixViewModel,
    onSelectUnits: () -> Unit,
    onSelectGeoFences: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (ResultStatus) -> Unit
) {
    val state by viewModel.state.collectAsState()
    val geoFences by viewModel.selectedGeoFences.collectAsState()
    NotificationFlowForm(
        title = getNotificationTitle(LocalContext.current, NotificationType.GEOFENCES),
        state = state,
        onNameChange = viewModel::setName,
        onTextChange = viewModel::setText,
        onSelectUnits = onSelectUnits,
        onSave = { viewModel.save(onNotificationProcessingStatus) },
        onNavigateBack = onNavigateBack
    ) {
        OutlinedButton(onClick = onSelectGeoFences, modifier = Modifier.fillMaxWidth()) {
            val hint = stringResource(R.string.select_geofences)
            // Shows the picked names comma-separated, or the select hint when none are picked.
            Text(geoFences.joinToString { it.name }.ifEmpty { hint })
        }
    }
}

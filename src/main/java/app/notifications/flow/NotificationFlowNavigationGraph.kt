/*
 * Runs the multi-screen flow for creating or editing a single notification. The notification's
 * type picks which edit screen the flow opens on. Edit screens open unit, geofence or parameter
 * selection screens. Each selection screen writes its result into the saved state of the back
 * stack entry below it and then pops. On every pass, each edit destination reads those keys and
 * either applies what came back or, if nothing did, resets its view model from the template once.
 * The view models are created at this level, outside any destination, so all destinations share
 * the same instances, and the template object is also changed directly by unit selection.
 */
package app.notifications.flow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.presentation.MainActivity
import unitselection.ActionType
import unitselection.SimpleUnitSelectionViewModel
import unitselection.UnitGroupSelectionViewModel
import unitselection.UnitSelectionScreen
import app.notification.filter.ParametersViewModel
import app.notification.filter.ParamInMessageSelectionScreen
import geofence.NotificationFlowModel
import com.jalberix.bravaro.presentation.notifications.alarm.AlarmNotificationViewModel
import com.jalberix.bravaro.presentation.notifications.alarm.AlarmNotificationScreen
import com.jalberix.bravaro.presentation.notifications.geofence.GeoFenceNotificationScreen
import com.jalberix.bravaro.presentation.notifications.geofence.GeoFenceNotificationState
import com.jalberix.bravaro.presentation.notifications.geofence.NorvaLixViewModel
import norvalix.NorvaLixScreen
import norvalix.NorvaLixStateHolder
import app.notifications.ResultStatus
import com.jalberix.bravaro.presentation.notifications.speed.SpeedNotificationScreen
import com.jalberix.bravaro.presentation.notifications.speed.SpeedNotificationViewModel
import com.jalberix.bravaro.presentation.notifications.parameter.ParamInMessageNotificationScreen
import com.jalberix.bravaro.presentation.notifications.parameter.ParameterSelectionViewModel
import app.model.UnitItem

/**
 * Each route string is used both to register a destination and to navigate to it, so the two must
 * stay identical.
 */
private const val ALARM_NOTIFICATION_ROUTE = "alarm_notification"
private const val GEO_FENCE_NOTIFICATION_ROUTE = "geo_fence_notification"
private const val SPEED_NOTIFICATION_ROUTE = "speed_notification"
private const val PARAM_IN_MESSAGE_NOTIFICATION_ROUTE = "param_in_message_notification"
private const val UNIT_SELECTION_ROUTE = "unit_selection"
private const val GEO_FENCE_SELECTION_ROUTE = "geo_fence_selection"
private const val PARAM_IN_MESSAGE_SELECTION_ROUTE = "param_in_message_selection"

/**
 * Keys into a back stack entry's savedStateHandle; the selection screen that writes a value and
 * the edit screen that reads it must use the same key.
 */
private const val ARG_SELECTED_UNITS = "arg_selected_units"
private const val ARG_SELECTED_GEO_FENCES = "arg_selected_geo_fences"
private const val ARG_SELECTED_PARAM_IN_MESSAGE = "arg_selected_param_in_message"

@Composable
fun NotificationFlowNavigationGraph(
    isEditMode: Boolean,
    notificationTemplate: NotificationFlowModel,
    onNavigateBack: () -> Unit,
    onHideKeyBoard: () -> Unit,
    onNotificationProcessingStatus: (ResultStatus) -> Unit
) {
    // Both SPEED_GIS and SPEED open the same speed screen; any other type returns before anything
    // is composed, so the caller sees an empty screen.
    val startDestination = when (notificationTemplate.notificationType) {
        NotificationType.SOS -> ALARM_NOTIFICATION_ROUTE
        NotificationType.GEOFENCES -> GEO_FENCE_NOTIFICATION_ROUTE
        NotificationType.SPEED_GIS, NotificationType.SPEED -> SPEED_NOTIFICATION_ROUTE
        NotificationType.PARAMETER_IN_MESSAGE -> PARAM_IN_MESSAGE_NOTIFICATION_ROUTE
        else -> return
    }

    // The hard cast throws if this is hosted by any context other than MainActivity; its component
    // supplies every view model below.
    val activity = LocalContext.current as MainActivity
    val appComponent = activity.component

    //ViewModels
    val alarmNotificationViewModel: AlarmNotificationViewModel =
        viewModel(factory = daggerFactory { appComponent.alarmNotificationViewModel() })
    val norvaLixViewModel: NorvaLixViewModel =
        viewModel(factory = daggerFactory { appComponent.norvaLixViewModel() })
    val paramInMessageViewModel: ParameterSelectionViewModel =
        viewModel(factory = daggerFactory { appComponent.parameterSelectionViewModel() })
    val speedNotificationViewModel: SpeedNotificationViewModel =
        viewModel(factory = daggerFactory { appComponent.speedNotificationViewModel() })

    // The explicit key names the slot in the owner's ViewModelStore, so another call site using
    // the same owner and key gets this same instance.
    val unitSelectionSimpleViewModel: SimpleUnitSelectionViewModel =
        viewModel(
            key = "notifications",
            factory = daggerFactory { appComponent.simpleUnitSelectionViewModel() },
        )
    val unitGroupSelectionViewModel: UnitGroupSelectionViewModel =
        viewModel(
            key = "notification_groups",
            factory = daggerFactory { appComponent.unitGroupSelectionViewModel() },
        )
    val norvaLixStateHolder: NorvaLixStateHolder =
        viewModel(factory = daggerFactory { appComponent.norvaLixStateHolder() })
    val paramInMessageSelectionViewModel: ParametersViewModel =
        viewModel(factory = daggerFactory { appComponent.parametersViewModel() })

    val navController = rememberNavController()

    NavHost(
        navController = navController,
        startDestination = startDestination,
    ) {
        composable(route = ALARM_NOTIFICATION_ROUTE) {
            // Destination bodies re-run on every recomposition. When no units came back from
            // selection, the screen is reset from the template once per back stack entry. Once a result is stored in this
            // entry's saved state it stays there, so later passes apply it again instead of
            // resetting.
            it.getSelectedUnits()?.let {
                // Runs on every recomposition while the key is present, so the stored units are
                // re-applied each pass.
                alarmNotificationViewModel.setSelectedUnits(it)
            } ?: run { rememberSaveable { alarmNotificationViewModel.reset(isEditMode, notificationTemplate); true } }
            AlarmNotificationScreen(
                viewModel = alarmNotificationViewModel,
                onSelectUnits = { navController.navigate(UNIT_SELECTION_ROUTE) },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus
            )
        }
        composable(route = GEO_FENCE_NOTIFICATION_ROUTE) {
            // Reset once per back stack entry, only when neither selection screen has returned anything. Otherwise apply
            // whichever result is present and leave the other field as it is.
            if(it.getSelectedUnits() == null && it.getSelectedGeoFences() == null){
                // rememberSaveable runs its block only the first time for this entry and keeps the
                // saved true across recreation, so the reset is not repeated; true is there only
                // to give it a value to save.
                rememberSaveable { norvaLixViewModel.reset(isEditMode, notificationTemplate); true }
            } else {
                it.getSelectedUnits()?.let {
                    norvaLixViewModel.setSelectedUnits(it)
                }

                it.getSelectedGeoFences()?.let {
                    norvaLixViewModel.setSelectedGeoFences(it)
                }
            }

            GeoFenceNotificationScreen(
                viewModel = norvaLixViewModel,
                onSelectUnits = { navController.navigate(UNIT_SELECTION_ROUTE) },
                onSelectGeoFences = { navController.navigate(GEO_FENCE_SELECTION_ROUTE) },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus
            )
        }
        // Same pattern as the alarm destination: apply returned units, otherwise reset from the
        // template once per entry.
        composable(route = SPEED_NOTIFICATION_ROUTE) {
            it.getSelectedUnits()?.let {
                speedNotificationViewModel.setSelectedUnits(it)
            } ?: run { rememberSaveable { speedNotificationViewModel.reset(isEditMode, notificationTemplate); true } }

            SpeedNotificationScreen(
                viewModel = speedNotificationViewModel,
                onSelectUnits = { navController.navigate(UNIT_SELECTION_ROUTE) },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus
            )
        }
        composable(route = PARAM_IN_MESSAGE_NOTIFICATION_ROUTE) {
            // An empty parameter counts as no selection
            val selectedParamInMessage = it.getSelectedParamInMessage() ?: ""
            // If units come back but no parameter does, the units are applied and the current
            // parameter is left alone; a parameter alone is handled the other way round.
            if (it.getSelectedUnits() == null && selectedParamInMessage.isEmpty()){
                rememberSaveable { paramInMessageViewModel.reset(isEditMode, notificationTemplate); true }
            } else{

                it.getSelectedUnits()?.let {
                    paramInMessageViewModel.setSelectedUnits(it)
                }

                if (selectedParamInMessage.isNotEmpty()) {
                    paramInMessageViewModel.selectParameter(selectedParamInMessage)
                }
            }

            ParamInMessageNotificationScreen(
                viewModel = paramInMessageViewModel,
                onSelectUnits = { navController.navigate(UNIT_SELECTION_ROUTE) },
                onSelectParam = { navController.navigate(PARAM_IN_MESSAGE_SELECTION_ROUTE) },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus
            )
        }
        // Keyed on Unit, the effect runs each time this destination enters composition,
        // preselecting from the template's current units split into plain units and groups.
        composable(route = UNIT_SELECTION_ROUTE) {
            LaunchedEffect(Unit) {
                unitSelectionSimpleViewModel.handleUiEvent(ActionType.SetPreselected(notificationTemplate.getUnitIds()))
                unitGroupSelectionViewModel.handleUiEvent(ActionType.SetPreselected(notificationTemplate.getGroupIds()))
            }

            UnitSelectionScreen(
                unitListUiState = unitSelectionSimpleViewModel.state.collectAsState().value,
                handleUnitListUiEvent = unitSelectionSimpleViewModel::handleUiEvent,
                unitGroupListUiState = unitGroupSelectionViewModel.state.collectAsState().value,
                handleUnitGroupListUiState = unitGroupSelectionViewModel::handleUiEvent,
                onUnitsSelected = {
                    notificationTemplate.setSelectedUnits(it)
                    navController.previousBackStackEntry?.savedStateHandle?.set(
                        ARG_SELECTED_UNITS,
                        it
                    )
                    navController.popBackStack()
                },
            )
        }
        composable(route = GEO_FENCE_SELECTION_ROUTE) {
            // Called on every recomposition of this destination, not just once, with the template
            // as input.
            norvaLixStateHolder.loadUnitGeoFences(notificationTemplate)
            NorvaLixScreen(
                viewModel = norvaLixStateHolder,
                onGeoFencesSelected = {
                    // After a failed load nothing is handed back, so the notification keeps its geofences.
                    val loadFailed = norvaLixStateHolder.state.value.loadFailed
                    norvaLixStateHolder.reset()
                    if (!loadFailed) navController.previousBackStackEntry?.savedStateHandle?.set(
                        ARG_SELECTED_GEO_FENCES,
                        it.map { point -> GeoFenceNotificationState.GeoFence(point.id, point.name, !point.isLeaf) }
                    )
                    navController.popBackStack()
                },
                onHideKeyBoard = onHideKeyBoard
            )
        }
        composable(route = PARAM_IN_MESSAGE_SELECTION_ROUTE) {
            // Called on every recomposition, so the selection view model always has the same
            // template instance the rest of the flow uses.
            paramInMessageSelectionViewModel.setNotificationTemplate(notificationTemplate)
            ParamInMessageSelectionScreen(
                viewModel = paramInMessageSelectionViewModel,
                onParameterSelected = {
                    paramInMessageSelectionViewModel.reset()
                    navController.previousBackStackEntry?.savedStateHandle?.set(
                        ARG_SELECTED_PARAM_IN_MESSAGE,
                        it
                    )
                    navController.popBackStack()
                },
                onHideKeyBoard = onHideKeyBoard
            )
        }
    }
}

// Factory that hands out the view model built by the activity component
@Suppress("UNCHECKED_CAST")
private fun daggerFactory(creator: () -> ViewModel): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        // modelClass is ignored and the cast is unchecked; if the component returns a different
        // type, the error surfaces where the result is used, not here.
        override fun <T : ViewModel> create(modelClass: Class<T>): T = creator() as T
    }

/**
 * Returns null when no selection has been written to this entry; reading does not remove the
 * value, so it is seen on every later pass.
 */
private fun NavBackStackEntry.getSelectedGeoFences(): List<GeoFenceNotificationState.GeoFence>? =
    savedStateHandle.get<List<GeoFenceNotificationState.GeoFence>>(ARG_SELECTED_GEO_FENCES)

/**
 * Null when no parameter has been returned; the destination then treats null the same as an empty
 * string.
 */
private fun NavBackStackEntry.getSelectedParamInMessage(): String? =
    savedStateHandle.get<String>(ARG_SELECTED_PARAM_IN_MESSAGE)

/**
 * Shared by every edit destination, since all of them open the same unit selection route and read
 * its result through this key.
 */
private fun NavBackStackEntry.getSelectedUnits(): List<UnitItem>? =
    savedStateHandle.get<List<UnitItem>>(ARG_SELECTED_UNITS)

/**
 * Example: units [A (group), B, C] gives group ids [A.id], and getUnitIds gives [B.id, C.id];
 * together they split the list with nothing left out.
 */
private fun NotificationFlowModel.getGroupIds(): List<Long> =
    units.filter { it.isGroup }.map { it.id }

private fun NotificationFlowModel.getUnitIds(): List<Long> =
    units.filter { !it.isGroup }.map { it.id }

// Replaces the template's units with the given ones, dropping duplicates
private fun NotificationFlowModel.setSelectedUnits(selectedUnits: List<UnitItem>) {
    // The old units are cleared at once, so the result depends only on selectedUnits; toMutableSet
    // keeps first-seen order and drops equal items, so [X, Y, X] becomes [X, Y].
    val unitSet = units.toMutableSet()
    unitSet.clear()
    unitSet.addAll(selectedUnits)
    units = unitSet.toList()
}

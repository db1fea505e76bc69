/*
 * Builds the track setup screen from a TrackSetupUiState and sends the interval, marker, start and
 * cancel actions to handleUiEvent as TrackEvents, while the object row navigates directly through
 * navController. Besides layout state, the screen keeps only the snackbar state and the remembered
 * list of marker rows. Three LaunchedEffects turn state into one-shot actions: Resume on entry,
 * opening the date-time picker when timeRange is set, and handling each trackBuildingStatus before
 * reporting Idle. The form fills the upper area, the Show track button is pinned below it, and the
 * loading and track-building overlays are drawn above both.
 */
package track

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import track.ui.TimeRange
import track.ui.TrackEventType
import track.ui.TrackListItem
import track.ui.TrackLoadStatus
import track.ui.TrackPlayerParametersUiModel
import track.ui.trackListItems
import app.interval.AppInterval
import app.interval.showItem
import app.ui.button.AppButton
import app.ui.button.AppSelectionButton
import app.ui.checkbox.AppTriStateCheckbox
import app.ui.divider.AppDivider
import app.ui.spacer.VerticalSpacer
import app.ui.theme.AppTheme
import app.ui.theme.Dimens
import app.presentation.indicator.AppCircularProgressIndicator
import ui.snackbar.AppSnackbar
import ui.snackbar.SnackbarUiState
import app.util.TimeFormatter

/**
 * The screen never changes uiState itself; every change must come back from the caller through a
 * new uiState after handleUiEvent. openTrackPlayer is called only when both the player parameters
 * and the card configuration are present in that state.
 */
@Composable
fun TrackSetupScreen(
    navController: NavController,
    uiState: TrackSetupUiState,
    handleUiEvent: (TrackEvent) -> Unit,
    openDateTimePicker: (TimeRange) -> Unit,
    openTrackPlayer: (TrackPlayerParametersUiModel, TrackCardConfigurationDomain) -> Unit,
) {
    // The context is needed to build the marker rows and to format dates and times.
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()

    // The snackbar is local screen state rather than part of uiState, so it is lost when the
    // screen leaves composition; it starts hidden.
    var snackbarState by remember { mutableStateOf(SnackbarUiState.hidden()) }
    // Coroutines in this scope are cancelled when the screen leaves composition, so a pending
    // auto-hide does not outlive the screen.
    val coroutineScope = rememberCoroutineScope()

    // The marker rows are built once and kept across recompositions; nothing here ever replaces
    // the value.
    val trackListState = remember { mutableStateOf(trackListItems(context)) }

    // With the constant key Unit this runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        handleUiEvent(TrackEvent.Resume)
    }

    // The effect restarts only when timeRange changes, so sending HideTimeRange after opening the
    // picker lets the state move away from this value; a later request for the same range can then
    // trigger it again.
    LaunchedEffect(uiState.timeRange) {
        uiState.timeRange?.let { timeRange ->
            openDateTimePicker(timeRange)
            handleUiEvent(TrackEvent.HideTimeRange)
        }
    }

    // Keyed on the status, so each new non-null status is handled once, and Idle is sent
    // afterwards to clear it.
    LaunchedEffect(uiState.trackBuildingStatus) {
        uiState.trackBuildingStatus?.let { status ->
            when (status) {
                TrackLoadStatus.DONE -> {
                    handleUiEvent(TrackEvent.PostAnalytics("tracks_executes"))
                    // If either the parameters or the card configuration is null, DONE only logs
                    // analytics and nothing opens.
                    uiState.trackPlayerParameters?.let { trackPlayerParameters ->
                        uiState.trackCardConfiguration?.let { trackCardConfiguration ->
                            openTrackPlayer(trackPlayerParameters, trackCardConfiguration)
                        }
                    }
                }

                TrackLoadStatus.NO_DATA -> {
                    handleUiEvent(TrackEvent.PostAnalytics("tracks_failed_executes"))
                    // While a snackbar is already showing, a new message is dropped rather than
                    // queued.
                    if (!snackbarState.visible) {
                        snackbarState = SnackbarUiState.info(R.string.no_data_for_selected_interval)
                        coroutineScope.launch {
                            // The message hides itself after 2000 ms, which also reopens the
                            // visibility guard above for the next status.
                            delay(2000L)
                            snackbarState = SnackbarUiState.hidden()
                        }
                    }
                }

                TrackLoadStatus.ERROR -> {
                    handleUiEvent(TrackEvent.PostAnalytics("tracks_failed_executes"))
                    if (!snackbarState.visible) {
                        snackbarState = SnackbarUiState.error(R.string.something_went_wrong_try_again)
                        coroutineScope.launch {
                            delay(2000L)
                            snackbarState = SnackbarUiState.hidden()
                        }
                    }
                }

                else -> Unit
            }
            // Idle is sent for every non-null status, including the ones the when block ignores
            // and a DONE that opened nothing.
            handleUiEvent(TrackEvent.Idle)
        }
    }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = { TopAppBar(title = { Text(text = stringResource(R.string.tracks)) }) },
        backgroundColor = AppTheme.colors.background,
    ) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // The form and the bottom button share this column; the weighted box takes the
            // remaining height, so the button stays at the bottom.
            Column {
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    // The scaffold padding is applied only to the form, not to the bottom button
                    // column.
                    Column(
                        modifier = Modifier.padding(paddingValues)
                    ) {
                        VerticalSpacer(height = Dimens.spaceExtraSmall)
                        // The value is copied into a local so the null check below can smart-cast
                        // it.
                        val unit = uiState.unit
                        AppSelectionButton(
                            text = stringResource(R.string.reports_object),
                            modifier = Modifier
                                .height(64.dp)
                                .background(AppTheme.colors.surface),
                            icon = R.drawable.ic_units,
                            optionText = if (unit != null) unit.name else stringResource(R.string.not_set),
                            showTopDivider = false,
                            onClick = { navController.navigate("screen_unit_selection") }
                        )
                        AppDivider()
                        // These values are copied into locals so that each null check below
                        // smart-casts within its own branch.
                        val serverTime = uiState.serverTime
                        val fromInMs = uiState.fromInMs
                        val toInMs = uiState.toInMs
                        // Each field stays blank until serverTime and its own timestamp are both
                        // known, and it is formatted in the server's time zone rather than the
                        // device's. For example, if fromInMs is set while serverTime is null, all
                        // four fields are empty.
                        AppInterval(
                            title = stringResource(R.string.reports_interval),
                            fromDate = if (serverTime != null && fromInMs != null) {
                                TimeFormatter.formatDate(context, fromInMs, serverTime.timeZone)
                            } else {
                                ""
                            },
                            fromTime = if (serverTime != null && fromInMs != null) {
                                TimeFormatter.formatTime(context, fromInMs, serverTime.timeZone)
                            } else {
                                ""
                            },
                            toDate = if (serverTime != null && toInMs != null) {
                                TimeFormatter.formatDate(context, toInMs, serverTime.timeZone)
                            } else {
                                ""
                            },
                            toTime = if (serverTime != null && toInMs != null) {
                                TimeFormatter.formatTime(context, toInMs, serverTime.timeZone)
                            } else {
                                ""
                            },
                            onFromClick = { handleUiEvent(TrackEvent.ShowStartTimeRange) },
                            onToClick = { handleUiEvent(TrackEvent.ShowEndTimeRange) },
                            onChangeInterval = { interval -> handleUiEvent(TrackEvent.ChangeInterval(interval)) },
                        )
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    start = Dimens.spaceMedium,
                                    top = Dimens.spaceMedium,
                                    end = Dimens.spaceLarge,
                                    bottom = Dimens.spaceSmall
                                ),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = stringResource(R.string.markers),
                                modifier = Modifier.weight(1f),
                                color = AppTheme.colors.textPrimary,
                                fontSize = Dimens.textSizeMedium,
                                fontWeight = FontWeight.Medium,
                            )
                            // Maps the nullable flag onto three states: true is On, false is Off,
                            // and null, meaning a partial selection, is Indeterminate.
                            AppTriStateCheckbox(
                                state = when (uiState.areAllTrackEventMarkersSelected) {
                                    true -> ToggleableState.On
                                    false -> ToggleableState.Off
                                    null -> ToggleableState.Indeterminate
                                },
                                onToggle = {
                                    handleUiEvent(
                                        if (uiState.areAllTrackEventMarkersSelected != true) {
                                            TrackEvent.SelectAllTrackEventMarkers
                                        } else {
                                            TrackEvent.UnselectAllTrackEventMarkers
                                        }
                                    )
                                }
                            )
                        }
                        // The rows come from the remembered list, and their checked state comes
                        // from uiState.trackEventMarkers, so a tap shows up only after the state
                        // is updated.
                        LazyColumn {
                            // Registered events are listed only when the state allows them
                            val tracks = if (uiState.allowEvents) {
                                getTracks(trackListState)
                            } else {
                                // Filtering happens on every recomposition, so the
                                // registered-events row returns as soon as allowEvents becomes
                                // true again.
                                getTracks(trackListState).filter { it.type != TrackEventType.REGISTERED_EVENTS }
                            }
                            // A tap selects the marker type if it is missing from
                            // trackEventMarkers and unselects it otherwise, mirroring the checkbox
                            // state.
                            items(tracks) { item ->
                                showItem(
                                    image = {
                                        Image(
                                            painter = painterResource(id = item.icon),
                                            contentDescription = null
                                        )
                                    },
                                    title = stringResource(item.title),
                                    checked = uiState.trackEventMarkers.contains(item.type),
                                    showProgress = false,
                                    onClick = {
                                        handleUiEvent(
                                            if (uiState.trackEventMarkers.contains(item.type)) {
                                                TrackEvent.UnselectTrackEventMarker(item.type)
                                            } else {
                                                TrackEvent.SelectTrackEventMarker(item.type)
                                            }
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppTheme.colors.surface)
                ) {
                    // The button stays disabled until an object, server time, both interval ends
                    // and at least one marker are set; for example, clearing every marker disables
                    // it even with a full interval.
                    AppButton(
                        text = stringResource(R.string.show_track),
                        modifier = Modifier.padding(Dimens.spaceMedium),
                        enabled = uiState.unit != null &&
                            uiState.serverTime != null &&
                            uiState.fromInMs != null &&
                            uiState.toInMs != null &&
                            uiState.trackEventMarkers.isNotEmpty(),
                        onClick = { handleUiEvent(TrackEvent.Start) }
                    )
                }
            }
            // This indicator is drawn inside the outer box, above the form.
            if (uiState.isLoading) {
                AppCircularProgressIndicator()
            }
            // Because it is composed after the form column in the same box, this overlay covers
            // the whole screen while the track is built.
            if (uiState.trackBuilding) {
                // Overlay shown while the track is being built
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppTheme.colors.overlay)
                        .clickable(enabled = false) {},
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                    // The cancel button sends Refresh; what that stops or restarts is decided by
                    // whoever handles the event.
                    Button(
                        onClick = { handleUiEvent(TrackEvent.Refresh) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(Dimens.spaceMedium)
                            .align(Alignment.BottomCenter),
                        shape = RoundedCornerShape(Dimens.cornerRadius),
                        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = AppTheme.colors.surface),
                        contentPadding = PaddingValues(Dimens.spaceMedium),
                    ) {
                        Text(text = stringResource(R.string.cancel))
                    }
                }
            }
        }
    }

    // The snackbar is composed after and outside the Scaffold, so it is placed independently of
    // scaffoldState.
    if (snackbarState.visible) {
        AppSnackbar(snackbarState)
    }
}

/**
 * Returns the current list held in the state, so callers read the value at the time of
 * composition.
 */
private fun getTracks(tracksState: State<List<TrackListItem>>): List<TrackListItem> {
    return tracksState.value
}

/*
 * Lays out the track player as one full-width column: a conditional progress indicator, the
 * timeline, a second progress indicator, and a row holding the playback controls beside an
 * overflow menu. Each playback button is turned into a PlayerUiEvent and sent through
 * handleUiEvent, so no playback state is kept here. The only local state is whether the menu is
 * open, and menu items close it before handing off to the screen-level callbacks. Every read goes
 * through uiState.value during composition, so changes to TrackPlayerUiState recompose this
 * layout.
 */
package app.trackplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitEvent
import progress.ProgressIndicator
import app.player.control.TrackPlaybackControl
import app.model.UnitModel
import app.ui.theme.ThemeColors
import timeline.trackPlayerTimeline
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import br.rastreasul.rastreasul.R

@Composable
fun TrackPlayer(
    uiState: State<TrackPlayerUiState>,
    modifier: Modifier = Modifier,
    handleUiEvent: (PlayerUiEvent) -> Unit,
    onTutorial: () -> Unit,
    onLegend: () -> Unit,
    onExecuteReport: (UnitModel, Long, Long) -> Unit,
    onAllEvents: () -> Unit,
    onEvents: (List<UnitEvent>) -> Unit = {}
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(ThemeColors.current.background),
    ) {
        // The top indicator appears for every card state except COLLAPSED. The one below the
        // timeline is unconditional, so a collapsed card still shows exactly one indicator.
        if (uiState.value.trackCardState != TrackCardConfigurationDomain.State.COLLAPSED) {
            ProgressIndicator()
        }

        trackPlayerTimeline(
            uiState = uiState,
            handleUiEvent = handleUiEvent,
            showUnitEvents = onEvents,
        )

        ProgressIndicator()

        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the controls all the row width left over after the menu button.
            // SetSpeed carries the chosen speed, while the other callbacks map to fixed events.
            TrackPlaybackControl(
                uiState = uiState,
                modifier = Modifier.weight(1f),
                onStartTrackPlayback = { handleUiEvent(PlayerUiEvent.StartPlayback) },
                onStopTrackPlayback = { handleUiEvent(PlayerUiEvent.StopPlayback) },
                onMoveToNextTrackEvent = { handleUiEvent(PlayerUiEvent.NextEvent) },
                onMoveToPreviousTrackEvent = { handleUiEvent(PlayerUiEvent.PreviousEvent) },
                onIncreaseTrackPlaybackSpeed = { handleUiEvent(PlayerUiEvent.IncreaseSpeed) },
                onDecreaseTrackPlaybackSpeed = { handleUiEvent(PlayerUiEvent.DecreaseSpeed) },
                onChangeTrackPlaybackSpeed = { handleUiEvent(PlayerUiEvent.SetSpeed(it)) },
            )
            // Destructured into a value and a setter. remember keeps the open flag across
            // recompositions, but it starts false again if TrackPlayer leaves composition.
            val (menuVisible, setMenuVisible) = remember { mutableStateOf(false) }
            Box {
                // The log event is sent on every tap, before the menu is shown.
                IconButton(onClick = {
                    handleUiEvent(PlayerUiEvent.Log("trackplayer_menu_open"))
                    setMenuVisible(true)
                }) {
                    Icon(imageVector = Icons.Filled.MoreVert, contentDescription = null)
                }
                DropdownMenu(expanded = menuVisible, onDismissRequest = { setMenuVisible(false) }) {
                    // Each item dismisses the menu first and then calls its callback.
                    DropdownMenuItem(onClick = { setMenuVisible(false); onTutorial() }) {
                        Text(stringResource(R.string.track_player_tutorial))
                    }
                    DropdownMenuItem(onClick = { setMenuVisible(false); onLegend() }) {
                        Text(stringResource(R.string.track_player_legend))
                    }
                    // The report entry is left out entirely while unit is null. fromInMs and
                    // toInMs are read when the item is clicked, not when the menu is drawn, so the
                    // report gets the range current at that moment.
                    uiState.value.unit?.let { unit ->
                        DropdownMenuItem(onClick = {
                            setMenuVisible(false)
                            onExecuteReport(unit, uiState.value.fromInMs, uiState.value.toInMs)
                        }) {
                            Text(stringResource(R.string.track_player_execute_report))
                        }
                    }
                    DropdownMenuItem(onClick = { setMenuVisible(false); onAllEvents() }) {
                        Text(stringResource(R.string.all_events))
                    }
                }
            }
        }
    }
}

package app.trackplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitEvent
import components.ProgressIndicator
import control.PlayerControl
import app.model.UnitModel
import theme.ThemeColors
import timeline.trackPlayerTimeline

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
    // Children stack top to bottom in call order, so moving a call moves it on screen.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(ThemeColors.Current.Background),
    ) {
        // The upper indicator shows only while the card is not collapsed; the one under the
        // timeline always shows, so a collapsed card still keeps one.
        if (uiState.value.trackCardState != TrackCardConfigurationDomain.State.COLLAPSED) {
            ProgressIndicator()
        }

        trackPlayerTimeline(
            uiState = uiState,
            handleUiEvent = handleUiEvent,
            onEvents = onEvents,
        )

        ProgressIndicator()

        // The onExecuteReport lambda reads uiState.value when tapped, not when composed, so the
        // report always gets the unit and from/to range current at that moment.
        PlayerControl(
            uiState = uiState,
            primaryActionClick = { handleUiEvent(PlayerUiEvent.PrimaryActionClick) },
            secondaryActionClick = { handleUiEvent(PlayerUiEvent.SecondaryActionClick) },
            tertiaryActionClick = { handleUiEvent(PlayerUiEvent.TertiaryActionClick) },
            quaternaryActionClick = { handleUiEvent(PlayerUiEvent.QuaternaryActionClick) },
            headerActionClick = { handleUiEvent(PlayerUiEvent.HeaderActionClick) },
            footerActionClick = { handleUiEvent(PlayerUiEvent.FooterActionClick) },
            onSelect = { handleUiEvent(PlayerUiEvent.ItemSelect(it)) },
            replayClick = { handleUiEvent(PlayerUiEvent.ReplayClick) },
            stopClick = { handleUiEvent(PlayerUiEvent.StopClick) },
            onMenuOpen = { handleUiEvent(PlayerUiEvent.MenuOpenAnalytics("trackplayer_menu_open")) },
            onTutorial = { onTutorial() },
            onLegend = { onLegend() },
            onExecuteReport = {
                onExecuteReport(
                    uiState.value.unit,
                    uiState.value.fromInMs,
                    uiState.value.toInMs,
                )
            },
            onAllEvents = { onAllEvents() },
        )
    }
}

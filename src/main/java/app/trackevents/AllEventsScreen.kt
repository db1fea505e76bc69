/*
 * Renders the full-screen list of track events from the player's UI state, split into groups under
 * sticky headers. AllEventsScreen reads eventsToShow, groups it by group name, and emits one
 * sticky header plus one EventCard per event for each group, with DividerCard drawing the header
 * strip. The title switches between all and grouped events according to isAllEventsShown, and the
 * app bar shows the event count. A tapped event is handed to onEventSelected, and the back button
 * calls navigateBack.
 */
package app.trackevents

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.UnitEvent
import app.trackplayer.TrackPlayerUiState
import app.ui.appbar.AppBar
import app.interval.EmptyListHintBox
import app.ui.theme.ThemeColors
import app.ui.theme.Dimens
import app.ui.theme.Typography
import androidx.compose.ui.res.stringResource

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AllEventsScreen(
    uiState: State<TrackPlayerUiState>,
    navigateBack: () -> Unit,
    onEventSelected:(UnitEvent) -> Unit
) {
    val scaffoldState = rememberScaffoldState()
    // groupBy keeps groups in the order their names first appear and keeps the original order
    // inside each group. For example, names A, B, A give headers A then B, with A holding two
    // events.
    val eventsMap = uiState.value.eventsToShow.groupBy { it.groupName }
    val main_color = ThemeColors.current.accent

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                stringResource(
                    if (uiState.value.isAllEventsShown)
                        R.string.all_events
                    else
                        R.string.grouped_events
                ),
                actions = { Text(uiState.value.eventsToShow.size.toString(), modifier = Modifier.padding(end = 16.dp)) },
                onBackClick = { navigateBack() }
            )
        },
        backgroundColor = main_color
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            LazyColumn {
                // The key bound as date is the groupName used for grouping, not necessarily a
                // date.
                eventsMap.forEach { (date, events) ->
                    // Events without a group name get no header
                    stickyHeader(contentType = "sticky") {
                        if(date.isNotEmpty()){
                            DividerCard(date)
                        }
                    }
                    items(events.size) { position ->
                        EventCard(
                            event = events[position],
                            unitModel = uiState.value.unit,
                            serverTime = uiState.value.serverTime,
                            3,
                            onClick = {
                                onEventSelected(it)
                            }
                        )
                    }
                }
            }
        }
        // This is drawn inside the Scaffold content after the Column, so when eventsToShow is
        // empty the list emits nothing and only this hint shows.
        if (uiState.value.eventsToShow.isEmpty())
            EmptyListHintBox(hint = stringResource(R.string.no_events_registered))
    }
}

@Composable
fun DividerCard(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .height(28.dp)
            .background(ThemeColors.current.surface)
            .padding(horizontal = Dimens.horizontalPadding)
    ) {
        Text(
            text = text,
            modifier = Modifier.align(Alignment.CenterVertically),
            style = Typography.body2,
            color = ThemeColors.current.text
        )
    }
}

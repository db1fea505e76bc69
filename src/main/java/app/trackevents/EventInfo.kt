/*
 * Shows the currently selected event as a single EventCard inside a vertically scrolling column
 * whose height is capped relative to the screen. When selectedEvent is null the column stays
 * empty.
 */
package app.trackevents

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.trackplayer.TrackPlayerUiState
import player.pxToDp
import utils.screenHeight

@Composable
fun EventInfo(uiState: State<TrackPlayerUiState>, modifier: Modifier = Modifier) {
    // Caps the card at the screen height minus 300dp
    val height = pxToDp(screenHeight()) - 300.dp
    Column(
        modifier = modifier
            .heightIn(0.dp, height)
            .verticalScroll(rememberScrollState())
            .fillMaxWidth()
    ) {
        uiState.value.selectedEvent?.let {
            EventCard(
                event = EventItem(it),
                unitModel = uiState.value.unit,
                serverTime = uiState.value.serverTime,
            )
        }
    }
}

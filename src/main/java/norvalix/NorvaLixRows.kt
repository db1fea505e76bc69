/*
 * Compose rows of the geofence picker. Group rows and single-geofence rows both draw through
 * PickRow, whose checkbox shows whether the item is in the state's selected list. A tap on either
 * row hides the keyboard and then sends a Toggle event to the state holder.
 */
package norvalix

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import app.ui.theme.Dimens

/** A geofence group row: bold name in brackets and its pick box. */
@Composable
fun GeoFenceGroupRow(
    state: NorvaLixState,
    item: Group,
    onUiEvent: (NorvaLixUiEvent) -> Unit,
    onHideKeyBoard: () -> Unit
) {
    // Membership uses data-class equality, so a group is checked when an equal Group is in
    // selected.
    PickRow("[ ${item.name} ]", item in state.selected, FontWeight.Bold) {
        onHideKeyBoard()
        onUiEvent(NorvaLixUiEvent.Toggle(item))
    }
}

/** A single geofence row: its name and its pick box. */
@Composable
fun GeoFenceItemRow(
    state: NorvaLixState,
    item: Leaf,
    onUiEvent: (NorvaLixUiEvent) -> Unit,
    onHideKeyBoard: () -> Unit
) {
    PickRow(item.name, item in state.selected, FontWeight.Normal) {
        onHideKeyBoard()
        onUiEvent(NorvaLixUiEvent.Toggle(item))
    }
}

@Composable
private fun PickRow(title: String, checked: Boolean, weight: FontWeight, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(start = Dimens.startPadding, end = Dimens.endPadding, top = Dimens.verticalPadding, bottom = Dimens.verticalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f lets the title take the remaining width, pushing the checkbox to the row's
        // end.
        Text(title, Modifier.weight(1f), fontWeight = weight)
        // The checkbox ignores its new value and calls onClick, so tapping it toggles exactly like
        // tapping the row.
        Checkbox(checked = checked, onCheckedChange = { onClick() })
    }
}

/** The line under the search row that closes the picker's header. */
@Composable
fun ProgressIndicator() {
    Divider()
}

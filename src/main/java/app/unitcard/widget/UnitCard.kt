/*
 * Lays out one unit's card as a row: the unit's icon, a text column that takes the remaining
 * width, and an overflow button only when a click handler is given. The line under the subtitle
 * follows the card configuration collected from the view model: ADDRESS looks up this unit's entry
 * in the collected address map, GEO_FENCES hands off to GeoFenceOrAddressField, and every other
 * type adds nothing. Both flows are collected as Compose state, so a change to either one
 * recomposes the card.
 */
package app.unitcard.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.unitcard.model.DisplayValueType
import unitcard.viewmodel.UnitCardUiState
import unitcard.viewmodel.UnitCardViewModel

/**
 * The unit card: the unit's icon, then the title, subtitle and bottom row as the card configuration
 * of [viewModel] sets them (unit name, driver names, address or geofences) and the chosen
 * indicators and sensors; [onClick] opens the unit's menu.
 */
@Composable
fun UnitCard(
    viewModel: UnitCardViewModel,
    uiState: UnitCardUiState,
    onClick: (() -> Unit)? = null,
) {
    val cardData = viewModel.unitCardConfiguration.collectAsState().value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeColors.current.itemBackground)
            .padding(Dimens.smallPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        unitCardIcon(uiState.unit.iconUrl, Modifier.width(Dimens.iconSize))
        Column(modifier = Modifier.weight(1f)) {
            UnitCardTitle(viewModel, uiState)
            UnitCardSubtitle(viewModel, uiState)
            when (cardData.displayValueType) {
                DisplayValueType.ADDRESS -> {
                    // A unit with no entry in the map gives null, so null and empty both show
                    // nothing rather than a blank line.
                    val address = viewModel.addresses.collectAsState().value.addresses[uiState.unit.id]
                    if (!address.isNullOrEmpty()) AddressesText(address, 1, 2)
                }
                DisplayValueType.GEO_FENCES -> GeoFenceOrAddressField(viewModel, uiState, isTablet = false)
                else -> {}
            }
            unitCardWidgetRow(viewModel, uiState)
        }
        // Without a handler no button is composed, so the text column also gets the width the
        // button would take.
        if (onClick != null) {
            IconButton(onClick = onClick) {
                Icon(Icons.Filled.MoreVert, contentDescription = null, tint = ThemeColors.current.textSecondary)
            }
        }
    }
}

package app.unitcard.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.unitcard.model.DisplayValueType
import common.IndicatorFormatter
import unitcard.viewmodel.UnitCardUiState
import unitcard.viewmodel.UnitCardViewModel

/**
 * The unit card: title, subtitle and bottom row as the card configuration of [viewModel] sets
 * them (unit name, driver names, address or geofences); [onClick] opens the unit's menu.
 */
@Composable
fun UnitCard(
    viewModel: UnitCardViewModel,
    uiState: UnitCardUiState,
    onClick: (() -> Unit)? = null,
) {
    val cardData = viewModel.unitCardState.collectAsState().value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeColors.current.itemBackground)
            .padding(Dimens.smallPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            UnitCardText(viewModel, uiState, cardData.titleValue, true)
            UnitCardText(viewModel, uiState, cardData.subtitleValue, false)
            UnitCardText(viewModel, uiState, cardData.displayValueType, false)
        }
        if (onClick != null) {
            IconButton(onClick = onClick) {
                Icon(Icons.Filled.MoreVert, contentDescription = null, tint = ThemeColors.current.textSecondary)
            }
        }
    }
}

/** One line of the card; a value with nothing to show draws nothing. */
@Composable
private fun UnitCardText(
    viewModel: UnitCardViewModel,
    uiState: UnitCardUiState,
    type: DisplayValueType,
    isTitle: Boolean,
) {
    when (type) {
        DisplayValueType.UNIT_NAME -> CardLine(uiState.unit.name, isTitle)
        DisplayValueType.DRIVER_NAMES -> IndicatorFormatter.format(uiState.unit)?.let { CardLine(it, isTitle) }
        DisplayValueType.ADDRESS -> {
            val address = viewModel.addressesState.collectAsState().value.addresses[uiState.unit.id]
            if (!address.isNullOrEmpty()) AddressesText(address, 1, 2)
        }
        DisplayValueType.GEO_FENCES -> {
            val geoFences = viewModel.geoFencesState.collectAsState().value.geoFences[uiState.unit.id]
            if (!geoFences.isNullOrEmpty()) GeoFenceWidgetRow(geoFences)
        }
        DisplayValueType.NONE -> {}
    }
}

@Composable
private fun CardLine(text: String, isTitle: Boolean) {
    if (text.isEmpty()) return
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = if (isTitle) ThemeColors.current.textPrimary else ThemeColors.current.textSecondary,
        fontWeight = if (isTitle) FontWeight.Bold else FontWeight.Normal,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

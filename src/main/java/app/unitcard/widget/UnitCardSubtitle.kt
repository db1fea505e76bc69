/*
 * Renders a one-line subtitle for the unit card, with its content chosen by the card type in the
 * view model's configuration. The driver-names and unit-name cases draw ellipsized text in the
 * secondary color, followed by a divider. The address case looks up the unit's id in the view
 * model's collected address map. The geofence case hands rendering to GeoFenceOrAddressField. A
 * null view model, a null configuration or any other card type draws nothing.
 */
package app.unitcard.widget

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.ui.theme.Dimens
import common.IndicatorFormatter
import components.HorizontalSeparator
import app.unitcard.model.DisplayValueType
import app.ui.theme.ThemeColors
import app.ui.theme.dividerColor
import unitcard.viewmodel.UnitCardUiState
import unitcard.viewmodel.UnitCardViewModel

/**
 * Subtitle of the unit card.
 * Displays driver names, unit name, address or geofences of the selected unit,
 * depending on the card configuration.
 */
@Composable
fun UnitCardSubtitle(
    viewModel: UnitCardViewModel?,
    uiState: UnitCardUiState,
    modifier: Modifier = Modifier,
) {
    // Collecting as state makes the subtitle recompose when the configuration emits; without a
    // view model this stays null and falls through to the empty branch.
    val unitCardData = viewModel?.unitCardConfiguration?.collectAsState()?.value

    when (unitCardData?.cardType()) {
        DisplayValueType.DRIVER_NAMES -> {
            val text = IndicatorFormatter.format(uiState.unit)
            // Null or empty formatter output skips both the text and the divider, so no blank row
            // with a stray line appears.
            if (!text.isNullOrEmpty()) {
                Text(
                    text,
                    modifier = modifier.fillMaxWidth(),
                    color = ThemeColors.current.secondaryTextColor,
                    fontSize = Dimens.subtitleSize,
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                HorizontalSeparator(color = dividerColor)
            }
        }
        DisplayValueType.UNIT_NAME -> {
            // Unlike the driver-names case, this draws even an empty name, and applies the
            // caller's modifier without filling the width.
            Text(
                uiState.unit.name,
                modifier = modifier,
                color = ThemeColors.current.secondaryTextColor,
                fontSize = Dimens.subtitleSize,
                fontWeight = FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            HorizontalSeparator(color = dividerColor)
        }
        DisplayValueType.ADDRESS -> {
            // The address map is collected only while this card type is active.
            val addresses = viewModel?.addresses?.collectAsState()?.value?.addresses
            val address = addresses?.get(uiState.unit.id)
            // The divider is drawn only when the unit's id has an entry, so a missing map or a
            // missing address draws nothing.
            if (addresses != null && address != null) {
                AddressesText(address, 1, 1)
                HorizontalSeparator(color = dividerColor)
            }
        }
        DisplayValueType.GEO_FENCES -> {
            // This case adds no divider of its own and always passes the tablet flag.
            GeoFenceOrAddressField(
                viewModel,
                uiState,
                isTablet = true,
            )
        }
        else -> {}
    }
}

package app.unitcard.widget

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.verticaldivider.VerticalDivider
import app.ui.theme.Dimens
import unitcard.viewmodel.UnitCardUiState
import unitcard.viewmodel.UnitCardViewModel

/**
 * Composable function that displays a list of GeoFence elements or an address based on the provided UI state.
 *
 * This composable fetches GeoFence and address data using the provided `UnitCardViewModel`.
 * Based on the fetched data, it renders either a row or a wrapping row of GeoFence elements
 * or an address text, depending on the device type.
 *
 *
 * @param viewModel The `UnitCardViewModel` used to observe GeoFence and address data.
 * @param uiState The current UI state containing the unit ID.
 * @param isTablet Indicates whether the device is a tablet or not, used to determine the layout.
 */
@Composable
fun GeoFenceOrAddressField(viewModel: UnitCardViewModel?,uiState: UnitCardUiState,isTablet:Boolean)
{
    // A null viewModel renders nothing, because every later lookup short-circuits on null.
    val geoFences = viewModel?.geoFences?.collectAsState()
    val geofenceWithId= geoFences?.value?.geoFences
    val geofences=geofenceWithId?.get(uiState.unit.id)
    val addresses = viewModel?.addresses?.collectAsState()
    geoFences?.let {
        geofences?.let {
            // Nothing is drawn when the unit has no geofence entry, its list is empty, or there is
            // no address state.
            if (it.isNotEmpty() && addresses != null) {
                // Only the first geofence's name is checked. An empty name shows the unit's
                // address instead of the whole list. If no address is stored for the unit, nothing
                // is drawn.
                if (it[0].name.isEmpty()) {
                    val address = addresses.value.addresses
                    address.get(uiState.unit.id)?.let {
                        // Tablets get one address line plus a trailing divider, and phones a fixed
                        // two lines.
                        if (isTablet)
                        {
                            AddressesText(it, 1, 1)
                            VerticalDivider(height = Dimens.spacerSize)
                        }
                        else
                            AddressesText(it, 2, 2)
                    }
                }
                else if (isTablet)
                {
                    // On tablets the geofences sit in a single non-wrapping Row. Phones use
                    // GeoFenceWidgetRow, which wraps.
                    Row {
                        it.forEach {
                            GeoFenceWidget(
                                color = it.color?.let { it1 -> Color(it1) } ?: Color.Gray,
                                geoFenceName = it.name,
                                modifier = Modifier.padding(PaddingValues(end = Dimens.itemPadding, bottom = Dimens.itemPadding))
                            )
                        }
                    }
                }
                else GeoFenceWidgetRow(it)
            }
        }
    }

}

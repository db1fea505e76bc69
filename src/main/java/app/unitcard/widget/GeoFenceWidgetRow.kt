/*
 * Lays out a list of geofences in a row that wraps onto new lines when width runs out.
 * GeoFenceWidget draws each one, with end and bottom padding so items on wrapped lines stay apart.
 */
package app.unitcard.widget

import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.jalberix.bravaro.domain.entities.GeoFence
import app.ui.theme.Dimens

/**
 * FlowRow is an experimental layout API, which is why the opt-in is required.
 */
@Composable
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
fun GeoFenceWidgetRow(geoFences: List<GeoFence>,modifier: Modifier=Modifier) {

        // The caller's modifier applies to the whole flow, not to each item.
        FlowRow(modifier) {
            // Geofences without a colour use the Color.Gray fallback. An empty list leaves the
            // FlowRow empty.
            geoFences.forEach { geoFence ->
                GeoFenceWidget(
                    color = geoFence.color?.let { Color(it) } ?: Color.Gray,
                    geoFenceName = geoFence.name,
                    modifier = Modifier.padding(
                        PaddingValues(end = Dimens.itemPadding, bottom = Dimens.itemPadding)
                    )
                )
            }
        }

}

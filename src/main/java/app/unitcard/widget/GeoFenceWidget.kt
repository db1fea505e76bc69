/*
 * Draws one geofence as a small coloured dot followed by its name, both centred vertically in a
 * row. The caller supplies the dot colour and the outer modifier, such as the end and bottom
 * padding that GeoFenceWidgetRow adds between items.
 */
package app.unitcard.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dimens.UnitCardDimens
import androidx.compose.material.Text
import spacing.HorizontalDivider
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors

@Composable
fun GeoFenceWidget(color: Color, geoFenceName: String, modifier: Modifier=Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // A 10 dp circle filled with the given colour is the marker.
        Box(Modifier.size(10.dp)
            .background(color, CircleShape))
        HorizontalDivider(width = Dimens.spacerSize)
        // The name is capped at 100 dp wide and one line, so a long name ends in an ellipsis
        // instead of widening the row.
        Text(
            modifier = Modifier.widthIn(0.dp, 100.dp),
            text = geoFenceName,

            color = ThemeColors.current.textPrimaryInverted,
            fontSize = UnitCardDimens.bodyFontSize(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }

}

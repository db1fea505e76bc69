/*
 * Shows the fuel level on the unit card, with the value passed in as ready text and styled by
 * styledValueWithMeasure.
 */
package indicators

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import app.ui.theme.ThemeColors
import app.unitcard.styledValueWithMeasure
import app.unitcard.widget.UnitCardWidget
import br.rastreasul.rastreasul.R

/** The fuel level. */
object FuelIndicatorWidget {
    /**
     * Any formatting or units must already be part of value.
     */
    @Composable
    fun Content(value: String, modifier: Modifier = Modifier) {
        // Built the same way as the distance widget; only the icon differs.
        UnitCardWidget(
            icon = painterResource(R.drawable.ic_track_map_event_fuel_filling),
            text = styledValueWithMeasure(value, Color.Unspecified, Color.Unspecified),
            backgroundColor = ThemeColors.current.widgetBackground,
            modifier = modifier,
            contentColor = ThemeColors.current.iconTint,
        )
    }
}

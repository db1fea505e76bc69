/*
 * Shows the ignition state on the unit card as a widget with the ignition icon and an on or off
 * label, in the theme's widget colours.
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

/** The ignition indicator: its icon, with the text on or off. */
object BooleanIndicatorWidget {
    /**
     * The text depends only on value: true shows the on string, false the off string.
     */
    @Composable
    fun Content(value: Boolean, modifier: Modifier = Modifier) {
        // Takes its colours from the current theme at composition.
        UnitCardWidget(
            icon = painterResource(R.drawable.ic_unit_stop_with_ignition),
            text = AnnotatedString(stringResource(if (value) R.string.unit_card_ignition_on else R.string.unit_card_ignition_off)),
            backgroundColor = ThemeColors.current.widgetBackground,
            modifier = modifier,
            contentColor = ThemeColors.current.iconTint,
        )
    }
}

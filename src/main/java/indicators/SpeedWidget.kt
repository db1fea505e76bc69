/*
 * Draws the speed indicator as a unit card widget that shows the speed icon next to a speed string
 * the caller has already formatted, with the theme's speed color for progress.
 */
package indicators

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import app.ui.theme.ThemeColors
import app.ui.theme.indicatorIconTint
import app.unitcard.UnitCardIcons
import app.unitcard.styledValueWithMeasure
import app.unitcard.widget.UnitCardWidget

@Composable
fun SpeedWidget(speedWithMeasure: String, modifier: Modifier = Modifier) {
    // Only the content color is given explicitly; the text colors and the background are all
    // passed as Color.Unspecified.
    UnitCardWidget(
        icon = painterResource(UnitCardIcons.Indicators.speed),
        text = styledValueWithMeasure(speedWithMeasure, Color.Unspecified, Color.Unspecified),
        progressColor = ThemeColors.current.speedIndicator,
        modifier = modifier,
        backgroundColor = Color.Unspecified,
        contentColor = indicatorIconTint
    )
}

/*
 * Draws the parking indicator as a unit card widget that shows only an icon with no text, uses the
 * shared indicator tint for its content and takes its progress color from the theme's parking
 * color.
 */
package indicators

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import app.ui.theme.ThemeColors
import app.ui.theme.indicatorIconTint
import app.unitcard.UnitCardIcons
import app.unitcard.widget.UnitCardWidget

@Composable
fun ParkingWidget(modifier: Modifier = Modifier) {
    UnitCardWidget(
        icon = painterResource(UnitCardIcons.Indicators.parking),
        text = null,
        progressColor = ThemeColors.current.parkingIndicator,
        modifier = modifier,
        backgroundColor = Color.Unspecified,
        contentColor = indicatorIconTint
    )
}

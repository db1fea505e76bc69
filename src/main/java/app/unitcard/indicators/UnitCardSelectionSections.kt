package app.unitcard.indicators

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography
import br.rastreasul.rastreasul.R

/** The title over a section of the indicator and sensor list. */
@Composable
private fun SectionHeader(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeColors.current.background)
            .padding(horizontal = Dimens.spacingMedium, vertical = Dimens.spacingSmall),
        color = ThemeColors.current.secondaryText,
        style = Typography.sectionTitle
    )
}

@Composable
internal fun IndicatorsSectionHeader() = SectionHeader(stringResource(R.string.indicators))

@Composable
internal fun SensorsSectionHeader() = SectionHeader(stringResource(R.string.sensors))

/** The gap between the indicators and the sensors. */
@Composable
internal fun SectionDivider() {
    androidx.compose.foundation.layout.Spacer(
        Modifier
            .fillMaxWidth()
            .height(Dimens.spacingMedium)
            .background(ThemeColors.current.background)
    )
}

/** The text of the snackbar shown when a card already has the most sensors it can show. */
@Composable
internal fun LimitWarningMessage() {
    Text(text = stringResource(R.string.unit_card_sensors_limit), color = ThemeColors.current.onSnackbar)
}

/*
 * Draws the card title on one ellipsized line in bold primary color. The text is the unit name or
 * the formatted driver names, chosen by the title type in the view model's collected
 * configuration.
 */
package app.unitcard.widget

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import common.IndicatorFormatter
import app.unitcard.model.DisplayValueType
import app.ui.theme.ThemeColors
import app.ui.theme.titleSize
import unitcard.viewmodel.UnitCardUiState
import unitcard.viewmodel.UnitCardViewModel

/**
 * Title of the unit card: unit name or driver names, depending on the card configuration.
 */
@Composable
fun UnitCardTitle(
    viewModel: UnitCardViewModel?,
    uiState: UnitCardUiState,
    modifier: Modifier = Modifier,
) {
    val unitCardData = viewModel?.unitCardConfiguration?.collectAsState()?.value
    // Any other title type, a missing configuration or a null view model yields null here.
    val text = when (unitCardData?.titleType()) {
        DisplayValueType.UNIT_NAME -> uiState.unit.name
        DisplayValueType.DRIVER_NAMES -> {
            IndicatorFormatter.format(uiState.unit)
        }
        else -> null
    }

    // Null or empty text, such as a blank unit name, skips the Text so that no empty title line
    // takes up space.
    if (!text.isNullOrEmpty()) {
        Text(
            text = text,
            modifier = modifier.fillMaxWidth(),
            color = ThemeColors.current.primaryTextColor,
            fontSize = titleSize,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

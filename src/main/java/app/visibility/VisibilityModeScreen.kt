/*
 * Renders a screen for picking one of three MonitoringMode values from radio rows, under an app
 * bar whose back action calls navigateBack. VisibilityModeScreen holds no state of its own. It
 * reads the current mode from uiState to decide which row is checked, and reports a choice only by
 * sending a MonitoringModeChanged event through handleUiEvent. The checked row therefore moves
 * only after the caller supplies a new uiState. RadioItem draws one row: its title, its subtitle,
 * a radio button and a divider line.
 */
package app.visibility

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.ui.appbar.AppBar
import app.ui.theme.AppColors
import app.ui.theme.Typography as AppTypography
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.data.model.MonitoringMode

/**
 * Both the whole row and the radio button call onClick with the negation of checked. A tap on an
 * unchecked row gives onClick(true), and a tap on a checked row gives onClick(false). The callback
 * receives the requested new state, not the current one.
 */
@Composable
fun RadioItem(title: String, subtitle: String, checked: Boolean, onClick: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .background(ThemeColors.current.itemBackground)
            .fillMaxWidth()
            .clickable { onClick(!checked) },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column has weight 1f and the radio button has weight 0.1f, so they share the
        // row's width about 10 to 1. The text gets roughly 91% of the width, and long titles wrap
        // inside that share.
        Column(
            modifier = Modifier
                .weight(1f)
                .background(ThemeColors.current.itemBackground)
                .padding(horizontal = Dimens.paddingHorizontal, vertical = Dimens.paddingVertical),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = title,
                color = ThemeColors.current.textPrimary,
                textAlign = TextAlign.Start,
                style = AppTypography.title,
            )
            Text(
                text = subtitle,
                color = ThemeColors.current.textSecondary,
                textAlign = TextAlign.Start,
                style = AppTypography.subtitle,
            )
        }
        RadioButton(
            selected = checked,
            onClick = { onClick(!checked) },
            modifier = Modifier.padding(end = Dimens.paddingHorizontal).weight(0.1f),
            colors = RadioButtonDefaults.colors(
                selectedColor = AppColors.radioSelected,
                unselectedColor = AppColors.radioUnselected,
                disabledColor = ThemeColors.current.accent,
            ),
        )
    }
    // This Spacer sits outside the Row, so it is placed by the caller's layout. In
    // VisibilityModeScreen's Column it stacks under each row and acts as the divider.
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.dividerHeight)
            .background(ThemeColors.current.divider)
    )
}

@Composable
fun VisibilityModeScreen(
    uiState: VisibilityUiState,
    handleUiEvent: (VisibilityEvent) -> Unit,
    navigateBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            AppBar(
                title = stringResource(R.string.work_list_generation_mode),
                onBackClick = { navigateBack() }
            )
        },
        backgroundColor = ThemeColors.current.screenBackground
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            // This band of Dimens.topSpacing height is always white, whatever ThemeColors
            // provides.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.topSpacing)
                    .background(color = Color.White)
            )
            // The `if (it)` guard drops taps on the already-checked row, since those pass false.
            // No event is sent for them, so a radio group cannot be cleared. Each row matches
            // exactly one mode, so at most one row is checked.
            RadioItem(
                title = stringResource(R.string.show_all),
                subtitle = stringResource(R.string.show_all_description),
                checked = uiState.monitoringMode == MonitoringMode.ALL,
                onClick = { if (it) handleUiEvent(VisibilityEvent.MonitoringModeChanged(MonitoringMode.ALL)) }
            )
            // This row follows the same pattern as the one above, for MonitoringMode.WEB.
            RadioItem(
                title = stringResource(R.string.synchronize_with_web),
                subtitle = stringResource(R.string.synchronize_with_web_description),
                checked = uiState.monitoringMode == MonitoringMode.WEB,
                onClick = { if (it) handleUiEvent(VisibilityEvent.MonitoringModeChanged(MonitoringMode.WEB)) }
            )
            // This row follows the same pattern for MonitoringMode.MANUAL. If uiState holds a mode
            // other than these three, no row appears checked.
            RadioItem(
                title = stringResource(R.string.configure_manually),
                subtitle = stringResource(R.string.configure_manually_description),
                checked = uiState.monitoringMode == MonitoringMode.MANUAL,
                onClick = { if (it) handleUiEvent(VisibilityEvent.MonitoringModeChanged(MonitoringMode.MANUAL)) }
            )
        }
    }

}

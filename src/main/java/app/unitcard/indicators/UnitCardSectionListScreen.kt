/*
 * Builds the unit card settings screen as a list of selection rows. Each row shows the current
 * title, subtitle, indicator and sensor, or bottom-row choice from UnitCardUiState. When the
 * screen opens, it sends the Opened event. The title, subtitle and bottom-row rows first send
 * SelectField with their field and then navigate to one shared field type selection route, so that
 * route depends on the event being handled before it reads the state. The indicators row navigates
 * without sending an event.
 */
package app.unitcard.indicators

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.presentation.indicator.AppCircularProgressIndicator
import app.ui.appbar.AppBar
import app.ui.button.AppSelectionButton
import app.ui.divider.AppDivider
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.unitcard.model.DisplayValueType
import app.unitcard.model.UnitCardField
import app.unitcard.state.UnitCardUiEvent
import app.unitcard.state.UnitCardUiState
import br.rastreasul.rastreasul.R

@Composable
fun UnitCardSectionListScreen(
    navController: NavController,
    uiState: UnitCardUiState,
    handleUiEvent: (UnitCardUiEvent) -> Unit,
    onNavigateBack: () -> Unit
) {
    val resources = LocalContext.current

    // Keyed on Unit, so Opened is sent once each time this composable enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        handleUiEvent(UnitCardUiEvent.Opened)
    }

    val scaffoldState = rememberScaffoldState()

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(R.string.unit_view),
                onBackClick = onNavigateBack
            )
        },
        backgroundColor = ThemeColors.current.background
    ) {

        Column(Modifier.padding(it)) {
            AppDivider()

            AppSelectionButton(
                text = stringResource(R.string.title),
                optionText = when (uiState.titleValue) {
                    DisplayValueType.UNIT_NAME -> stringResource(R.string.unit_name)
                    DisplayValueType.DRIVER_NAMES -> stringResource(R.string.driver_name)
                    else -> ""
                },
                onClick = {
                    handleUiEvent(
                        UnitCardUiEvent.SelectField(UnitCardField.TITLE)
                    )
                    navController.navigate("screen_field_type_selection")
                }
            )

            AppSelectionButton(
                text = stringResource(R.string.subtitle),
                optionText = when (uiState.subtitleValue) {
                    DisplayValueType.NONE -> stringResource(R.string.none)
                    DisplayValueType.UNIT_NAME -> stringResource(R.string.unit_name)
                    DisplayValueType.DRIVER_NAMES -> stringResource(R.string.driver_name)
                    DisplayValueType.ADDRESS -> stringResource(R.string.address)
                    DisplayValueType.GEO_FENCES -> stringResource(R.string.geofences)
                },
                showBottomDivider = false,
                onClick = {
                    handleUiEvent(
                        UnitCardUiEvent.SelectField(UnitCardField.SUBTITLE)
                    )
                    navController.navigate("screen_field_type_selection")
                }
            )

            AppDivider()

            // Titles keep the order of uiState.indicators, not the order of selection, and
            // selected ids with no matching indicator are dropped. For example, indicators [A, B,
            // C] with selected ids {C, A} give the titles of A then C.
            val indicators = uiState.indicators.filter { it.id in uiState.selectedIndicatorIds }.map { resources.getString(it.titleRes) }
            val sensors = uiState.selectedSensors.map { it.name }

            AppSelectionButton(
                text = stringResource(R.string.indicators_and_sensors),
                optionText = (indicators + sensors).joinToString(separator = ", "),
                onClick = {
                    navController.navigate("screen_indicator_and_sensor_type_selection")
                }
            )

            AppDivider()

            AppSelectionButton(
                text = stringResource(R.string.bottom_row),
                optionText = when (uiState.bottomRowValue) {
                    DisplayValueType.NONE -> stringResource(R.string.none)
                    DisplayValueType.ADDRESS -> stringResource(R.string.address)
                    DisplayValueType.GEO_FENCES -> stringResource(R.string.geofences)
                    else -> ""
                },
                onClick = {
                    handleUiEvent(
                        UnitCardUiEvent.SelectField(UnitCardField.BOTTOM_ROW)
                    )
                    navController.navigate("screen_field_type_selection")
                }
            )
        }

        // This is drawn after the Column in the same Scaffold content, so the indicator appears
        // alongside the list rather than replacing it.
        if (uiState.isLoading) {
            AppCircularProgressIndicator()
        }
    }
}

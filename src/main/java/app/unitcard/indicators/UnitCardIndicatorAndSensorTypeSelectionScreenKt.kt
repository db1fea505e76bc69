/*
 * Builds the screen where the user switches indicators and sensors on or off for a unit card, with
 * a search bar above the list. All data arrives through uiState, and every user action goes back
 * out as a UnitCardUiEvent through handleUiEvent, so the screen never changes a selection itself.
 * The one piece of state it keeps is a flag that shows a snackbar for two seconds when a sensor is
 * switched on while ten are already selected. Search text is reset once on entry, and BackClicked
 * is sent before the back stack is popped.
 */
package app.unitcard.indicators

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Snackbar
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.ui.appbar.AppBar
import app.ui.appbar.AppSearchOnPrimaryBar
import progress.ProgressIndicator
import app.ui.theme.Dimens
import app.ui.theme.SnackbarBackgroundColor
import app.ui.theme.SwitchUncheckedThumbColor
import app.ui.theme.ThemeColors
import app.ui.theme.Typography
import app.unitcard.state.UnitCardUiEvent
import app.unitcard.state.UnitCardUiState
import br.rastreasul.rastreasul.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Draws one full-width row with a title and a switch, then emits a ProgressIndicator after the
 * row; the caller owns the checked value, so the switch only shows what it is given.
 */
@Composable
private fun IndicatorAndSensorSwitch(
    title: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .background(ThemeColors.current.surface)
            .fillMaxWidth()
            .height(Dimens.listItemHeight)
    ) {
        // weight(1f) gives the title all width the switch does not use, so a long title wraps
        // instead of pushing the switch off the row's end.
        Text(
            text = title,
            modifier = Modifier
                .padding(start = Dimens.spacingMedium)
                .weight(1f),
            color = ThemeColors.current.onSurface,
            textAlign = TextAlign.Start,
            style = Typography.bodyLarge
        )
        // Toggling does not flip the switch by itself: onCheckedChange only reports the wanted
        // value, and the switch moves only when the caller passes a new checked value.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.padding(end = Dimens.spacingMedium),
            colors = SwitchDefaults.colors(
                checkedThumbColor = ThemeColors.current.accent,
                checkedTrackColor = ThemeColors.current.accent,
                uncheckedThumbColor = SwitchUncheckedThumbColor,
                uncheckedTrackColor = ThemeColors.current.onSurface
            )
        )
    }
    ProgressIndicator()
}

@Composable
fun UnitCardIndicatorAndSensorTypeSelectionScreen(
    navController: NavController,
    uiState: UnitCardUiState,
    handleUiEvent: (UnitCardUiEvent) -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    // Remembered only while the screen is in composition; it is the single switch that decides
    // whether the limit snackbar is drawn.
    val showLimitWarning = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recomposition, clearing any search text left in the shared state.
    LaunchedEffect(Unit) {
        handleUiEvent(UnitCardUiEvent.SearchTextChanged(""))
    }

    // The back handler sends BackClicked before popBackStack, so the event is handled while this
    // screen is still on the back stack.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(R.string.indicators_and_sensors),
                elevation = 0.dp,
                onBackClick = {
                    handleUiEvent(UnitCardUiEvent.BackClicked)
                    navController.popBackStack()
                }
            )
        },
        backgroundColor = ThemeColors.current.background,
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues)
        ) {
            Surface(
                color = ThemeColors.current.primary,
                elevation = AppBarDefaults.TopAppBarElevation
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = Dimens.spacingMedium,
                            end = Dimens.spacingMedium,
                            bottom = Dimens.spacingSmall
                        ),
                ) {
                    // The field shows uiState.searchText, so each keystroke only appears once the
                    // handler has updated the state.
                    AppSearchOnPrimaryBar(
                        value = uiState.searchText,
                        onValueChange = { newText ->
                            handleUiEvent(UnitCardUiEvent.SearchTextChanged(newText))
                        }
                    )
                }
            }
            LazyColumn {
                // The header and its rows are added only for a non-empty list; an empty list adds
                // no items at all.
                if (uiState.indicators.isNotEmpty()) {
                    item { IndicatorsSectionHeader() }
                    items(uiState.indicators) { indicator ->
                        val checked = uiState.selectedIndicatorIds.contains(indicator.id)
                        IndicatorAndSensorSwitch(
                            title = stringResource(indicator.titleRes),
                            checked = checked,
                            onCheckedChange = { isChecked ->
                                handleUiEvent(
                                    if (isChecked)
                                        UnitCardUiEvent.IndicatorChecked(indicator.id)
                                    else
                                        UnitCardUiEvent.IndicatorUnchecked(indicator.id)
                                )
                            }
                        )
                    }
                }
                // The divider depends on showSensorsHeader alone, not on whether either list is
                // empty.
                if (uiState.showSensorsHeader) {
                    item { SectionDivider() }
                }
                if (uiState.sensors.isNotEmpty()) {
                    item { SensorsSectionHeader() }
                    // Selection is checked with contains on the sensor itself, so it relies on
                    // sensor equality, not on an id as the indicators do.
                    items(uiState.sensors) { sensor ->
                        val checked = uiState.selectedSensors.contains(sensor)
                        IndicatorAndSensorSwitch(
                            title = sensor.name,
                            checked = checked,
                            onCheckedChange = { isChecked ->
                                if (isChecked && uiState.selectedSensors.size == 10) {
                                    // Show warning and prevent further selection
                                    if (!showLimitWarning.value) {
                                        // Example: with 10 sensors selected, switching on an 11th
                                        // sends no event, so the switch stays off because uiState
                                        // is unchanged; switching one off at 10 still goes
                                        // through, since isChecked is false.
                                        showLimitWarning.value = true
                                        // The guard above skips this launch while the warning is
                                        // already showing, so repeated taps do not stack timers;
                                        // the coroutine belongs to the screen's scope and is
                                        // cancelled if the screen leaves composition.
                                        coroutineScope.launch {
                                            // The warning stays up for 2000 ms, then the flag is
                                            // cleared and the snackbar disappears.
                                            delay(2000)
                                            showLimitWarning.value = false
                                        }
                                    }
                                } else {
                                    handleUiEvent(
                                        if (isChecked)
                                            UnitCardUiEvent.SensorChecked(sensor)
                                        else
                                            UnitCardUiEvent.SensorUnchecked(sensor)
                                    )
                                }
                            }
                        )
                    }
                }
            }
            // Shown only when both lists are empty, below the (then itemless) list.
            if (uiState.indicators.isEmpty() && uiState.sensors.isEmpty()) {
                Text(
                    text = stringResource(R.string.no_indicators_or_sensors_found),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            PaddingValues(
                                start = Dimens.spacingMedium,
                                top = 64.dp,
                                end = Dimens.spacingMedium
                            )
                        ),
                    color = ThemeColors.current.secondaryText,
                    fontSize = Dimens.textLarge,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
    // Show warning snackbar if limit is reached
    if (showLimitWarning.value) {
        // Drawn directly by this function rather than through scaffoldState's snackbar host, so it
        // appears and disappears purely with showLimitWarning.
        Snackbar(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = SnackbarBackgroundColor
        ) {
            LimitWarningMessage()
        }
    }
}

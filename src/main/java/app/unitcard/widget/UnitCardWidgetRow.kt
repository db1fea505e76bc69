/*
 * Lays out a unit card's configured indicator widgets and sensor widgets in one wrapping flow row.
 * The card configuration comes from the view model's state flow. Indicator widgets are emitted
 * first, in their configured order, and sensor widgets follow. Each widget's text is built from
 * uiState.unit, mostly through IndicatorFormatter, and a widget is skipped when the formatter
 * returns null. All widgets share the same end and bottom padding.
 */
package app.unitcard.widget

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import indicators.BooleanIndicatorWidget
import indicators.DistanceIndicatorWidget
import indicators.DurationIndicatorWidget
import indicators.FuelIndicatorWidget
import indicators.ParkingWidget
import indicators.SpeedWidget
import indicators.TimeIndicatorWidget
import sensors.SensorData2
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import common.IndicatorFormatter
import carddata.UnitCardData
import unitcard.types.IndicatorType
import unitcard.types.SensorType
import unitcard.types.SensorTypeResolver
import unitcard.viewmodel.UnitCardUiState
import unitcard.viewmodel.UnitCardViewModel

/**
 * Only end and bottom spacing is set, so neighbouring widgets in the flow row are separated
 * without adding space at the leading or top edge of the row.
 */
private val widgetPadding = PaddingValues(
    end = Dimens.widgetSpacing,
    bottom = Dimens.widgetSpacing
)

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun unitCardWidgetRow(
    viewModel: UnitCardViewModel?,
    uiState: UnitCardUiState,
    modifier: Modifier = Modifier
) {
    // A null view model yields a null state, and then nothing is drawn. collectAsState recomposes
    // this row each time the configuration flow emits a new value.
    val unitCardData = viewModel?.unitCardConfiguration
        ?.collectAsState()

    if (unitCardData != null) {
        // FlowRow moves widgets to a new line when the width runs out. Both helpers emit straight
        // into it, so indicators and sensors can share one line.
        FlowRow(modifier = modifier) {
            val data = unitCardData.value
            if (data.indicators.isNotEmpty()) {
                indicatorWidgetRow(data, uiState)
            }

            if (data.sensors.isNotEmpty()) {
                sensorWidgetRow(data, uiState)
            }
        }
    }

}

@Composable
private fun indicatorWidgetRow(data: UnitCardData, uiState: UnitCardUiState) {
    val context = LocalContext.current

    // Widgets follow the order of data.indicators, so a type listed twice is drawn twice. Types
    // without a branch here produce nothing.
    data.indicators.forEach { indicatorType ->
        when (indicatorType) {
            IndicatorType.SPEED -> {
                val available = IndicatorFormatter.isSpeedAvailable(uiState.unit)
                // isSpeedAvailable has three outcomes. Null shows nothing. True shows the speed
                // widget, but only if speedText can be formatted. False shows the parking widget
                // instead.
                if (available != null) {
                    if (available) {
                        val speedText = IndicatorFormatter.speedText(uiState.unit, context)
                        if (speedText != null) {
                            SpeedWidget(speedText, modifier = Modifier.padding(widgetPadding))
                        }
                    } else {
                        ParkingWidget(modifier = Modifier.padding(widgetPadding))
                    }
                }
            }
            IndicatorType.IGNITION -> {
                val ignitionState = IndicatorFormatter.ignitionState(uiState.unit)
                if (ignitionState != null) {
                    BooleanIndicatorWidget.Content(ignitionState, modifier = Modifier.padding(widgetPadding))
                }
            }
            IndicatorType.MOTION_AND_PARKING_START_TIME -> {
                val parkingStartTime = IndicatorFormatter.parkingStartTimeText(uiState.unit, context)
                if (parkingStartTime != null) {
                    TimeIndicatorWidget.Content(parkingStartTime, modifier = Modifier.padding(widgetPadding))
                }
            }
            IndicatorType.MOTION_AND_PARKING_DURATION -> {
                val parkingDuration = IndicatorFormatter.parkingDuration(uiState.unit)
                if (parkingDuration != null) {
                    DurationIndicatorWidget.Content(parkingDuration, modifier = Modifier.padding(widgetPadding))
                }
            }
            IndicatorType.MILEAGE_IN_CURRENT_TRIP -> {
                val mileageText = IndicatorFormatter.mileageText(uiState.unit, context)
                if (mileageText != null) {
                    DistanceIndicatorWidget.Content(mileageText, modifier = Modifier.padding(widgetPadding))
                }
            }
            IndicatorType.FUEL_LEVEL -> {
                val fuelLevelText = IndicatorFormatter.fuelLevelText(uiState.unit, context)
                if (fuelLevelText != null) {
                    FuelIndicatorWidget.Content(fuelLevelText, modifier = Modifier.padding(widgetPadding))
                }
            }
            else -> Unit
        }
    }
}

@Composable
private fun sensorWidgetRow(data: UnitCardData, uiState: UnitCardUiState) {
    // For each configured sensor, the unit's whole sensor list is converted and deduplicated by
    // name again, keeping the first sensor of each name. A widget is drawn for a match only if it
    // is enabled and its current value is not "unknown" in any letter case. This gives at most one
    // widget per configured entry. If the sensor list or its items are null, nothing is drawn.
    data.sensors.forEach { it ->
        uiState.unit.sensorList?.items?.map { SensorData2.from(it) }
            ?.distinctBy { unitCardSensors ->
                unitCardSensors.name
            }
            ?.forEach { sensor ->
                if (
                    it.name == sensor.name
                    && sensor.currentValue.lowercase() != "unknown"
                    && sensor.enabled
                ) {
                    sensorWidget(uiState, sensor)
                }
            }
    }
}

@Composable
private fun sensorWidget(uiState: UnitCardUiState, sensor: SensorData2) {
    // A sensor type that does not resolve leaves the widget without an icon.
    val sensorType = SensorTypeResolver.resolve(sensor.type)
    val mainTextIconRes: Int? = sensorType?.iconRes
    // Only values that carry both text and unit are searched. The one whose id equals currentValue
    // supplies the label.
    val mainText: AnnotatedString = sensor.values.filter {
        it.text != null && it.unit != null
    }.let { allValues ->
        val current = allValues.firstOrNull { it.id == sensor.currentValue }?.text
        // Example: showValue is true, currentValue is "2" and there is a value with id "2" and
        // text "On". The result reads "On (2)", with the label in primary text at medium weight
        // and the raw value in secondary text at normal weight.
        if (sensor.showValue && current != null) {
            buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = ThemeColors.colors.primaryText,
                        fontSize = Dimens.widgetTextSize,
                        fontWeight = FontWeight.Medium
                    )
                ) {
                    append(current)
                }
                append(" ")
                withStyle(
                    SpanStyle(
                        color = ThemeColors.colors.secondaryText,
                        fontSize = Dimens.widgetTextSize,
                        fontWeight = FontWeight.Normal
                    )
                ) {
                    append("(${sensor.currentValue})")
                }
            }
        } else {
            // Without a shown label, the plain text is wrapped by IndicatorFormatter.annotated.
            // Fuel-level sensors are formatted with the unit's measure system, which defaults to 0
            // when unset. Every other sensor shows its raw currentValue.
            IndicatorFormatter.annotated(
                if (sensor.type == SensorType.FUEL_LEVEL_SENSOR.key) {
                    val measureSystem = uiState.unit.userMeasureSystem ?: 0

                    IndicatorFormatter.sensorValueText(
                        sensor,
                        measureSystem,
                        LocalContext.current
                    )
                } else {
                    sensor.currentValue
                }
            )
        }
    }
    
    // The drawable id becomes a painter only when present, so TimelineView2 receives null for
    // unresolved sensor types.
    TimelineView2(
        mainTextIconRes = mainTextIconRes?.let { painterResource(it) },
        mainText = mainText,
        colorBack = ThemeColors.colors.widgetBackground,
        modifier = Modifier.padding(widgetPadding)
    )
}

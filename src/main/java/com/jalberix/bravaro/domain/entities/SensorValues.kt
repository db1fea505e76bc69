package com.jalberix.bravaro.domain.entities

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Sensor types whose value is on or off rather than a measure.
 */
private val DIGITAL_SENSOR_TYPES = setOf(
    "digital",
    "engine operation",
    "alarm trigger",
    "private mode",
    "real-time motion sensor"
)

fun Sensor.isDigital(): Boolean = type in DIGITAL_SENSOR_TYPES

/**
 * A digital sensor's metrics name both states, "On/Off": any value other than 0 gives the first,
 * 0 the second. A value that is not a number, or metrics without both names, give the value.
 */
fun Sensor.valueForDigital(value: String): String {
    val number = value.toDoubleOrNull() ?: return value
    val states = metrics?.split("/")
    if (states == null || states.size != 2) return value
    return if (number != 0.0) states[0] else states[1]
}

/**
 * A number rounded to two decimals without trailing zeros ("12.50" gives "12.5"); any other text
 * is given back as it is.
 */
fun Sensor.formatedValue(value: String): String {
    val number = value.toBigDecimalOrNull() ?: return value
    val rounded = number.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros()
    return if (rounded.compareTo(BigDecimal.ZERO) == 0) "0" else rounded.toPlainString()
}

/**
 * The text of the interval the value falls in: each interval's index is its lower bound, and the
 * value belongs to the interval with the greatest bound not above it. Empty when the value is not
 * a number or lies below every interval.
 */
fun Sensor.textForInterval(value: String): String {
    val number = value.toDoubleOrNull() ?: return ""
    return intervalDescriptions.orEmpty()
        .mapNotNull { interval -> interval.index.toDoubleOrNull()?.let { it to interval } }
        .filter { (bound, _) -> bound <= number }
        .maxByOrNull { (bound, _) -> bound }
        ?.second?.range.orEmpty()
}

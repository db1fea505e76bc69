package common

import android.content.Context
import android.text.format.DateFormat
import app.model.UnitModel
import androidx.compose.ui.text.AnnotatedString
import br.rastreasul.rastreasul.R
import sensors.SensorData2
import unitcard.types.SensorType
import java.util.Date
import java.util.Locale

/** The texts a unit card shows for a unit's state: drivers, status, last message, speed, place and time. */
object IndicatorFormatter {

    /** The stand-in row shown before the list has loaded (see UnitModel.placeholder). */
    fun isPlaceholder(unit: UnitModel): Boolean = unit.id == 0L && unit.name.isEmpty()

    /** The names of the unit's drivers, joined by ", "; null without drivers. */
    fun format(unit: UnitModel): String? {
        val names = unit.attachedDrivers.orEmpty().mapNotNull { it.name }.filter { it.isNotEmpty() }
        return if (names.isEmpty()) null else names.joinToString(", ")
    }

    fun formatStatus(unit: UnitModel): String? = unit.unitData?.unitConnectionStatus?.toString()

    /** The date and time of the unit's last message (seconds since the epoch). */
    fun formatLastMessage(unit: UnitModel, context: Context): String? {
        val seconds = unit.unitData?.messageTime ?: return null
        return formatDateTime(seconds, context)
    }

    fun formatSpeed(unit: UnitModel): String? = unit.unitData?.position?.speed?.toString()

    fun formatPosition(unit: UnitModel, context: Context): String? {
        val point = unit.position ?: return null
        return String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude)
    }

    /** The date and time of the unit's position (seconds since the epoch). */
    fun formatTime(unit: UnitModel, context: Context): String? {
        val seconds = unit.unitData?.position?.time ?: return null
        return formatDateTime(seconds, context)
    }

    private fun formatDateTime(seconds: Long, context: Context): String {
        val date = Date(seconds * 1000L)
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date)
    }

    /** Whether the unit moves (true), stands (false), or has no position (null). */
    fun isSpeedAvailable(unit: UnitModel): Boolean? = unit.unit?.position?.let { it.speed > 0 }

    /** The unit's speed with its measure, such as "60 km/h"; null without a position. */
    fun speedText(unit: UnitModel, context: Context): String? {
        val speed = unit.unit?.position?.speed ?: return null
        return "$speed " + context.getString(if (isMetric(unit)) R.string.km_h else R.string.mph)
    }

    /** The state of the unit's engine-operation sensor (its value, or the server's text On/Off); null without one or without its value. */
    fun ignitionState(unit: UnitModel): Boolean? =
        unit.sensorList?.items?.firstOrNull { it.type == SensorType.ENGINE_OPERATION.key }?.value?.let { value ->
            value.toDoubleOrNull()?.let { it != 0.0 } ?: mapOf("on" to true, "off" to false)[value.lowercase()]
        }

    /** The time of the unit's position, when its current motion or parking was last seen. */
    fun parkingStartTimeText(unit: UnitModel, context: Context): String? {
        val seconds = unit.unit?.position?.time?.takeIf { it > 0 } ?: return null
        return DateFormat.getTimeFormat(context).format(Date(seconds * 1000L))
    }

    /** Seconds since the unit's position; null without one. */
    fun parkingDuration(unit: UnitModel): Long? {
        val seconds = unit.unit?.position?.time?.takeIf { it > 0 } ?: return null
        return (System.currentTimeMillis() / 1000 - seconds).coerceAtLeast(0)
    }

    /** The current trip's distance with its measure, such as "12.50 km"; null without the unit's state. */
    fun mileageText(unit: UnitModel, context: Context): String? {
        val distance = unit.tripDistance ?: return null
        return String.format(Locale.US, "%.2f ", distance / if (isMetric(unit)) 1000 else 5280) +
            context.getString(if (isMetric(unit)) R.string.km else R.string.mi)
    }

    /** The value of the unit's fuel-level sensor with its measure; null without one. */
    fun fuelLevelText(unit: UnitModel, context: Context): String? {
        val sensor = unit.sensorList?.items?.firstOrNull { it.type == SensorType.FUEL_LEVEL_SENSOR.key } ?: return null
        return sensorValueText(SensorData2.from(sensor), if (isMetric(unit)) 0 else 1, context).takeIf { sensor.value != null }
    }

    fun annotated(text: String): AnnotatedString = AnnotatedString(text)

    /** A sensor's value (its number, when the server's text gives it with a measure) with the measure of [measureSystem] (0 metric: litres; else gallons). */
    fun sensorValueText(sensor: SensorData2, measureSystem: Int, context: Context): String =
        sensor.currentValue.substringBefore(' ') + " " + context.getString(if (measureSystem == 0) R.string.sensor_lt else R.string.sensor_gal)

    private fun isMetric(unit: UnitModel) = (unit.userMeasureSystem ?: unit.measureSystem ?: 0) == 0
}

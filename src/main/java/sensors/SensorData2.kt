package sensors

import com.jalberix.bravaro.domain.entities.Sensor

/**
 * A unit sensor as the unit card shows it: its name, type, current value, whether the card may
 * show it ([enabled]) and the texts of its values ([values]; [showValue] shows the text with the
 * raw value).
 */
data class SensorData2(
    val name: String,
    val type: String,
    val currentValue: String,
    val enabled: Boolean,
    val showValue: Boolean,
    val values: List<Value>,
) {
    /** The text and measure that a sensor shows for the value [id]. */
    data class Value(val id: String, val text: String?, val unit: String?)

    companion object {
        /** A sensor without a value reads "unknown"; only sensors shown in the popup are enabled. */
        fun from(sensor: Sensor) = SensorData2(
            name = sensor.name ?: "",
            type = sensor.type ?: "",
            currentValue = sensor.value ?: "unknown",
            enabled = sensor.appearInPopup == true,
            showValue = sensor.textParams,
            values = emptyList(),
        )
    }
}

package unitcard.types

import br.rastreasul.rastreasul.R

/** The sensor types that the unit card draws with their own icon; [key] is the server's type name. */
enum class SensorType(val key: String, val iconRes: Int) {
    FUEL_LEVEL_SENSOR("fuel level", R.drawable.ic_track_map_event_fuel_filling),
    ENGINE_OPERATION("engine operation", R.drawable.ic_unit_stop_with_ignition),
}

object SensorTypeResolver {
    fun resolve(type: String): SensorType? = SensorType.values().firstOrNull { it.key == type }
}

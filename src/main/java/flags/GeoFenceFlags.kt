package flags

/**
 * Data flags of an item as core/update_data_flags and the item searches ask for them: the base
 * properties, a resource's notifications, geofences and geofence groups, a unit's sensors.
 */
enum class GeoFenceFlags(private val value: Int) {
    BASE(0x1),
    NOTIFICATIONS(0x100),
    SENSORS(0x1000),
    GEOFENCES(0x1000),
    GEOFENCES_GROUPS(0x100000);

    fun flag(): Int = value
}

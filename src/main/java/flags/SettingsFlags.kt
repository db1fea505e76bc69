package flags

/**
 * The map switches that are saved together as one set: SettingsFlags.update gives a copy with one
 * flag changed.
 */
data class SettingsFlags(
    val traffic: Boolean,
    val unitIcon: Boolean,
    val unitName: Boolean,
    val driverName: Boolean,
    val groupUnits: Boolean,
    val geoFences: Boolean,
    val unitTrace: Boolean
) {
    companion object {
        /** The same values as a new Settings holds. */
        fun initial(): SettingsFlags = SettingsFlags(
            traffic = false,
            unitIcon = true,
            unitName = true,
            driverName = false,
            groupUnits = false,
            geoFences = false,
            unitTrace = false
        )

        fun update(flags: SettingsFlags, flag: SettingsFlag, value: Boolean): SettingsFlags = when (flag) {
            SettingsFlag.TRAFFIC -> flags.copy(traffic = value)
            SettingsFlag.UNIT_ICON -> flags.copy(unitIcon = value)
            SettingsFlag.UNIT_NAME -> flags.copy(unitName = value)
            SettingsFlag.DRIVER_NAME -> flags.copy(driverName = value)
            SettingsFlag.GROUP_UNITS -> flags.copy(groupUnits = value)
            SettingsFlag.GEO_FENCES -> flags.copy(geoFences = value)
            SettingsFlag.UNIT_TRACE -> flags.copy(unitTrace = value)
        }
    }
}

enum class SettingsFlag {
    TRAFFIC, UNIT_ICON, UNIT_NAME, DRIVER_NAME, GROUP_UNITS, GEO_FENCES, UNIT_TRACE
}

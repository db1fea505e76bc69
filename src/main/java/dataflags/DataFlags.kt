package dataflags

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import flags.ItemDataFlags

/**
 * Data flags of the login and unit card requests to core/update_data_flags.
 */
object DataFlags {

    private const val BASE = 0x1L
    private const val CUSTOM_PROPERTIES = 0x2L
    private const val NOTIFICATIONS = 0x100L
    private const val GEOFENCES = 0x1000L
    private const val REPORT_TEMPLATES = 0x2000L
    private const val DRIVERS = 0x200000L
    private const val GEOFENCES_GROUPS = 0x100000L

    /** The user's base and custom properties (monitoring settings, mobile apps). */
    fun userFlags(): Long = BASE or CUSTOM_PROPERTIES

    /** A resource's notifications, geofences and their groups, report templates and drivers. */
    fun resourceFlags(): Long = BASE or NOTIFICATIONS or GEOFENCES or GEOFENCES_GROUPS or REPORT_TEMPLATES or DRIVERS

    /** The unit's monitoring data (mode 1); the account id asks for nothing more of the unit. */
    fun unitFlags(unitId: Long, @Suppress("UNUSED_PARAMETER") accId: Long?): JsonArray = JsonArray().apply {
        add(entry(unitId, ItemDataFlags.monitoringFlags()))
    }

    private fun entry(id: Long, flags: Long) = JsonObject().apply {
        addProperty("type", "id")
        addProperty("data", id)
        addProperty("flags", flags)
        addProperty("mode", 1)
    }
}

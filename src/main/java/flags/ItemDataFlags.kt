package flags

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Data flags that the monitoring asks core/update_data_flags for, and the spec that asks for
 * them for units, resources, organisations and unit groups at once.
 */
object ItemDataFlags {

    private const val BASE = 0x1L
    private const val CUSTOM_PROPERTIES = 0x2L
    private const val IMAGE = 0x10L
    private const val ADVANCED = 0x100L
    private const val COMMANDS = 0x200L
    private const val LAST_MESSAGE = 0x400L
    private const val SENSORS = 0x1000L
    private const val PARAMETERS = 0x100000L
    private const val NOTIFICATIONS = 0x100L
    private const val GEOFENCES = 0x1000L
    private const val REPORT_TEMPLATES = 0x2000L

    /** What the unit list shows of a unit: name, icon, hardware and phones, position, sensors. */
    fun unitsFlags(): Long = BASE or CUSTOM_PROPERTIES or IMAGE or ADVANCED or LAST_MESSAGE or SENSORS

    /** What the monitoring keeps of a unit: the list's data plus commands and parameters. */
    fun monitoringFlags(): Long = unitsFlags() or COMMANDS or PARAMETERS

    private fun resourceFlags(): Long = BASE or NOTIFICATIONS or GEOFENCES or REPORT_TEMPLATES

    /** One entry per non-empty id list, each added (mode 1) with its kind's flags. */
    fun buildSpec(units: List<Long>?, resources: List<Long>?, orgs: List<Long>?, groups: List<Long>?): JsonArray =
        JsonArray().apply {
            entry(units, monitoringFlags())?.let { add(it) }
            entry(resources, resourceFlags())?.let { add(it) }
            entry(orgs, resourceFlags())?.let { add(it) }
            entry(groups, BASE or IMAGE)?.let { add(it) }
        }

    private fun entry(ids: List<Long>?, flags: Long): JsonObject? = ids?.takeIf { it.isNotEmpty() }?.let {
        JsonObject().apply {
            addProperty("type", "col")
            addProperty("max_items", -1)
            add("data", JsonArray().apply { it.forEach { id -> add(id) } })
            addProperty("mode", 1)
            addProperty("flags", flags)
        }
    }
}

package entities

import app.model.UnitModel
import clustering.ClusterItem

/**
 * A unit on the map. [mapObject] and the label objects hold a map engine's options until drawn,
 * then its live markers; [tag] is what a tap on the marker reports.
 */
class UnitMarker(
    val unitId: Long,
    override var latitude: Double,
    override var longitude: Double,
    val name: String,
    driverNames: String,
    val unit: UnitModel?
) : ClusterItem {
    val drivers: List<String>? = driverNames.split(", ").filter { it.isNotEmpty() }.ifEmpty { null }
    var mapObject: Any? = null
    var nameMapObject: Any? = null
    var driversMapObject: Any? = null
    var isSelected: Boolean = false
    var tag: Any? = this
    var iconUrl: String? = unit?.iconUrl
    var isRotatable: Boolean = unit?.isIconRotate == 1
    var direction: Int? = null
    var showDirection: Boolean = false
    var isMoving: Boolean = false
    var hasIgnition: Boolean = false

    val isAddressAvailable: Boolean
        get() = unitId >= 0

    companion object {
        /** A bare point marker (no unit). */
        fun create(latitude: Double, longitude: Double): UnitMarker {
            return UnitMarker(-1L, latitude, longitude, "", "", null)
        }

        /** The unit's marker at its position (0, 0 without one), with its drivers' names. */
        fun fromUnit(unit: UnitModel): UnitMarker {
            val drivers = unit.attachedDrivers.orEmpty().mapNotNull { it.name }.joinToString(", ")
            return UnitMarker(
                unit.id,
                unit.position?.latitude ?: 0.0,
                unit.position?.longitude ?: 0.0,
                unit.name,
                drivers,
                unit
            )
        }
    }
}

package ui

import app.result.Named
import model.GeoFence2

/**
 * A row of the geofence lists: one geofence, or a group of a resource with its geofences.
 */
sealed class GeoFenceListItem {
    class GeoFence(val geoFence: GeoFence2) : GeoFenceListItem()

    class Group(val group: GeoFenceGroup) : GeoFenceListItem()
}

/**
 * A group of geofences of one resource, as the groups page lists it. Only a group that holds
 * geofences can be selected on the map.
 */
class GeoFenceGroup(
    val id: Long,
    val resourceId: Long,
    override val name: String,
    val description: String? = null,
    val geoFences: List<GeoFence2> = emptyList()
) : Named() {
    val isSelectable: Boolean
        get() = geoFences.isNotEmpty()
}

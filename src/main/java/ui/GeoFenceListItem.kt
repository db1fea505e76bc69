package ui

import model.GeoFence2

/**
 * A row of the geofence lists: one geofence, or a group of a resource with its geofences.
 */
sealed class GeoFenceListItem {
    class GeoFence(val geoFence: GeoFence2) : GeoFenceListItem()

    class Group(
        val id: Long,
        val resourceId: Long,
        val name: String,
        val geoFences: List<GeoFence2>
    ) : GeoFenceListItem()
}

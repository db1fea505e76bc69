/*
 * Maps geofence data records and their point lists into domain geofence objects.
 */
package app.gis

import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.data.repository.gis.GeoFencePointData
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFencePoint

public fun GeoFenceDetailsData.toDetails(): GeoFenceDetails {
    // A null name becomes an empty string, and points, type, flags and wParam are assigned after
    // construction because the constructor does not take them.
    return GeoFenceDetails(resourceId, geoFenceId, name.orEmpty(), color, area, minVisibleZoom, maxVisibleZoom, perimeter, description)
        .also { it.points = points.toPoints() }
        .also { it.type = type }
        .also { it.flags = flags }
        .also { it.wParam = wParam }
}

fun GeoFencePointData.toPoint() = GeoFencePoint(x, y, radius)

fun List<GeoFencePointData>.toPoints() = map { it.toPoint() }

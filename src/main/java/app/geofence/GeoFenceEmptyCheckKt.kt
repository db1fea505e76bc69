/*
 * Treats a geofence as empty only when its name is empty and its icon, description, type and
 * bounds are unset.
 */
package app.geofence

import com.jalberix.bravaro.data.repository.geofence.GeoFenceData

fun GeoFenceData.isEmptyGeoFence(): Boolean = name.isEmpty()
        && icon.isNullOrEmpty()
        && description.isNullOrEmpty()
        && type == null
        && minX == null
        && minY == null
        && maxX == null
        && maxY == null

/*
 * A group is empty when name, description and geofence ids are empty.
 */
package app.geofence

import com.jalberix.bravaro.data.repository.geofence.GeoFencesGroupData

fun GeoFencesGroupData.isEmptyGroup(): Boolean = name.isEmpty()
        && description.isNullOrEmpty()
        && geoFences.isNullOrEmpty()

/*
 * Converts geofence detail records into display addresses, and domain geofence points into data
 * points, field by field.
 */
package app.gis

import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.data.repository.gis.GeoFencePointData
import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.geofences.GeoFencePoint

/**
 * Throws NullPointerException when name is null, whereas toDetails substitutes an empty string.
 */
fun GeoFenceDetailsData.toAddress() = Address(name!!, color)

/**
 * A null list yields null, not an empty list.
 */
fun List<GeoFenceDetailsData>?.toAddresses() = this?.map { it.toAddress() }

fun GeoFencePoint.toPointData() = GeoFencePointData(x, y, radius)

fun List<GeoFencePoint>.toPointDatas() = map { it.toPointData() }

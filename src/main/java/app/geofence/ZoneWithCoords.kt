/*
 * Pairs a latitude and longitude with zone details and an optional geofence domain entity; all
 * fields are mutable vars.
 */
package app.geofence

import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity

data class ZoneWithCoords(
    var lat: Double,
    var lon: Double,
    var zone: GeoFenceDetailsData,
    var geoFenceDomainEntity: GeoFenceDomainEntity? = null
) {
    override fun toString(): String =
        "ZoneWithCoordsAndGeofenceData(lat=$lat, lon=$lon, zone=$zone, geoFenceDomainEntity=$geoFenceDomainEntity)"
}

/*
 * Converts geofence and group data records into domain entities one to one, with list versions
 * that map each element. Only the icon needs the session id: it becomes a full URL built from the
 * server base, the icon path and a sid query parameter.
 */
package app.geofence

import app.config.ServerSettings
import com.jalberix.bravaro.data.repository.geofence.GeoFenceData
import com.jalberix.bravaro.data.repository.geofence.GeoFencesGroupData
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

fun GeoFenceData.toGeoFenceDomainEntity(sid: String): GeoFenceDomainEntity = GeoFenceDomainEntity(
    geoFenceId = geoFenceId,
    geoFenceResourceId = resourceId,
    name = name,
    iconUrl = icon?.let { ServerSettings.baseUrl() + it + "?sid=" + sid },
    description = description,
    type = type,
    x1 = minX,
    y1 = minY,
    x2 = maxX,
    y2 = maxY,
    centerX = centerX,
    centerY = centerY
)

fun List<GeoFenceData>.toGeoFenceDomainEntities(sid: String): List<GeoFenceDomainEntity> =
    map { it.toGeoFenceDomainEntity(sid) }

fun GeoFencesGroupData.toGeoFencesGroup(): GeoFencesGroup = GeoFencesGroup(
    geoFencesGroupId = geoFencesGroupId,
    resourceId = resourceId,
    name = name,
    description = description,
    geoFencesIds = geoFences
)

fun List<GeoFencesGroupData>.toGeoFencesGroups(): List<GeoFencesGroup> = map { it.toGeoFencesGroup() }

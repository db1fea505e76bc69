package app.model

import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import model.GeoFence2

/** The geofence as screens show it, with its bounds (x1, y1)-(x2, y2). */
fun GeoFenceDomainEntity.toGeoFence(): GeoFence2 = GeoFence2(
    id = geoFenceId,
    resourceId = geoFenceResourceId,
    name = name,
    description = description,
    icon = iconUrl,
    type = type,
    minX = x1,
    minY = y1,
    maxX = x2,
    maxY = y2
)

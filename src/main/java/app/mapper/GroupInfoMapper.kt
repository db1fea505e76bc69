package app.mapper

import app.model.GroupModel
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import model.GeoFence2
import com.jalberix.bravaro.domain.entities.Group

/** A unit group as the item lists show it. */
fun Group.toGroupInfo(): GroupModel =
    GroupModel(id = id, groupId = null, name = name, iconUrl = icon, unitIds = unitIds.toMutableList())

/** A geofence as the item lists show it. */
fun GeoFenceDomainEntity.toGeoFenceInfo(): GeoFence2 =
    GeoFence2(id = id, resourceId = resourceId, name = name, description = description, icon = icon, type = type)

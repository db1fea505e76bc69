package app.mapper

import app.model.GroupModel
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import model.GeoFence2
import com.jalberix.bravaro.domain.entities.Group

/** A unit group as the item lists show it; canEdit lets its menu send commands to its units. */
fun Group.toGroupInfo(canEdit: Boolean = false): GroupModel =
    GroupModel(id = id, groupId = id, name = name, iconUrl = icon, unitIds = unitIds.toMutableList(), canEdit = canEdit)

/** A geofence as the item lists show it. */
fun GeoFenceDomainEntity.toGeoFenceInfo(): GeoFence2 =
    GeoFence2(id = id, resourceId = resourceId, name = name, description = description, icon = icon, type = type)

/*
 * Carries the user, resource, units, id lists, groups and services returned by
 * RemoteApi.fetchUserSession; only units and lastUpdate are non-nullable.
 */
package app.units2

import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.model.UserData
import com.jalberix.bravaro.data.model.UserServicesData
import com.jalberix.bravaro.data.model.item.UnitData

@Suppress("LongParameterList")
class UserSession constructor(
    val user: UserData?,
    val resource: ResourceData?,
    val units: List<UnitData>,
    val lastUpdate: Long,
    val ids: List<Long>?,
    val otherIds: List<Long>?,
    val groups: List<GroupData>?,
    val services: UserServicesData?
)

/*
 * Declares geofence data access. Fences and groups can be listed with an optional resource id,
 * read in detail, created, updated and removed. groupByGeoFence buckets unit and state pairs under
 * geofence keys, and address lookups work by position.
 */
package app.data

import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

interface GeoFenceRepository {
    /**
     * resourceId defaults to null, so getGeoFences() with no arguments is valid, and the same
     * holds for getGeoFencesGroups.
     */
    fun getGeoFences(resourceId: Long? = null): List<GeoFenceDomainEntity>
    fun updateGeoFence(geoFence: GeoFenceDetails): GeoFenceDomainEntity
    fun getAddresses(position: Position): List<Address>
    /**
     * Returns nothing; onComplete defaults to null, so a caller that needs to know when the lookup
     * ends must pass it.
     */
    fun getGeoFencesByPoint(position: Position, names: List<String>, onComplete: (() -> Unit)? = null)
    /**
     * Each map value keeps the AppUnit and its UnitState together as the same Pair type that came
     * in.
     */
    fun groupByGeoFence(
        units: List<Pair<AppUnit, UnitState>>,
        names: List<String>
    ): Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>
    fun getGeoFencesGroups(resourceId: Long? = null): List<GeoFencesGroup>
    /**
     * Same parameters as deleteGeoFence: a fence is addressed by resource id plus fence id.
     */
    fun removeGeoFence(resourceId: Long, fenceId: Long)
    /**
     * Nullable result; withPoints has no default and must be given on every call.
     */
    fun getGeoFenceDetails(
        resourceId: Long,
        fenceId: Long,
        withPoints: Boolean
    ): GeoFenceDetails?

    fun getGeoFencesGroup(id: Long, categoryId: Long): GeoFencesGroup?
    fun updateGroup(group: GeoFencesGroup): GeoFencesGroup
    fun createGroup(group: GeoFencesGroup): GeoFencesGroup
    fun refreshGeoFences()
    fun saveGeoFence(geoFence: GeoFenceDetails): GeoFenceDomainEntity
    fun deleteGeoFence(resourceId: Long, fenceId: Long)
    fun clearGeoFences()
    fun addGeoFence(geoFence: GeoFenceDetails): GeoFenceDomainEntity
}

/*
 * Keeps the session's geofences and groups in a local service and syncs them with the remote
 * source, passing the session id. Each write calls the server first, stores what the server
 * returns, and then publishes GEOFENCES_UPDATED or GEOFENCES_GROUPS_UPDATED. Reads use the local
 * store; details are fetched from the server when they are not cached. Zone matching sends fence
 * ids keyed by resource, together with positions, and reads the answers by position index. A
 * fence's membership is stored in each group's id list, so saving one fence can update several
 * groups afterwards.
 */
package app.geofence

import app.data.GeoFenceRepository
import app.event.EventPublisher
import app.event.EventType
import app.session.SessionLocal
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.repository.geofence.GeoFencesGroupData
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.data.repository.gis.GeoFencePointData
import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencePoint
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

/**
 * Geofences and groups of the session: changes go to the server first, then into the local store,
 * and listeners hear of them through the event publisher.
 */
class GeoFenceRepositoryImpl(
    private val session: SessionLocal,
    private val eventObservable: EventPublisher,
    private val geoFenceRemote: GeoFenceRemoteSource,
    private val geoFenceLocal: GeoFenceService
) : GeoFenceRepository {

    /**
     * A null resourceId returns the fences of every resource; any other value returns only that
     * resource's fences.
     */
    override fun getGeoFences(resourceId: Long?): List<GeoFenceDomainEntity> =
        geoFenceLocal.getGeoFences()
            .filter { resourceId == null || it.resourceId == resourceId }
            .toGeoFenceDomainEntities(session.sid())

    /**
     * The server is called first, so if it throws, nothing local changes. The cached list swaps in
     * the server's copy, matched by resource id and fence id; a fence that is not already cached
     * is not added.
     */
    override fun updateGeoFence(geoFence: GeoFenceDetails): GeoFenceDomainEntity {
        val data = geoFence.toGeoFenceDetailsData()
        val updated = geoFenceRemote.updateGeoFence(data, session.sid())
        geoFenceLocal.saveDetails(data)
        geoFenceLocal.replaceGeoFences(geoFenceLocal.getGeoFences().map {
            if (it.resourceId == updated.resourceId && it.geoFenceId == updated.geoFenceId) updated else it
        })
        // This event is published before saveGroups, and saveGroups publishes its own group event
        // for each group it changes.
        eventObservable.publish(EventType.GEOFENCES_UPDATED)
        saveGroups(updated.resourceId, updated.geoFenceId, geoFence.groupsForThisGeofence)
        return updated.toGeoFenceDomainEntity(session.sid())
    }

    /**
     * This is a local lookup only. It returns the name and colour of each cached fence containing
     * the point, with a null name turned into an empty string, and it passes longitude before
     * latitude.
     */
    override fun getAddresses(position: Position): List<Address> =
        geoFenceLocal.findGeoFencesAt(position.longitude, position.latitude)
            .map { Address(it.name.orEmpty(), it.color) }

    /**
     * Asks the server which cached fences contain the position, then caches the details of the
     * fences it reports. The names filter applies, and an empty list means all fences. The JSON
     * maps each resource id, as a string, to its fence ids: fences 3 and 7 of resource 12 give
     * {"12":[3,7]}.
     */
    override fun getGeoFencesByPoint(position: Position, names: List<String>, onComplete: (() -> Unit)?) {
        val zoneIds = JsonObject()
        geoFenceLocal.getGeoFences()
            .filter { names.isEmpty() || it.name in names }
            .groupBy { it.resourceId }
            .forEach { (resourceId, fences) ->
                zoneIds.add(resourceId.toString(), JsonArray().apply { fences.forEach { add(it.geoFenceId) } })
            }
        val zones = geoFenceRemote.matchZones(
            session.sid(),
            zoneIds,
            listOf(PositionData(position.latitude, position.longitude, position.altitude, position.speed, position.course, position.satellitesCount, position.time, null))
        )
        val found = zones.flatMap { it.zones }.groupBy { it.resourceId }
        // Details are requested only when some fence matched, so no empty request is sent.
        if (found.isNotEmpty()) {
            geoFenceRemote.flattenDetails(found, session.sid()).forEach(geoFenceLocal::saveDetails)
        }
        // This runs synchronously at the end and is skipped if any remote call throws.
        onComplete?.invoke()
    }

    /**
     * Buckets units by the fences that hold their position. A unit inside several fences appears
     * in each of those buckets, and the LinkedHashMap keeps fences in the order they were first
     * found.
     */
    override fun groupByGeoFence(
        units: List<Pair<AppUnit, UnitState>>,
        names: List<String>
    ): Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>> {
        val fences = getGeoFences().filter { names.isEmpty() || it.name in names }
        val result = LinkedHashMap<GeoFenceDomainEntity, MutableList<Pair<AppUnit, UnitState>>>()
        val placed = units.filter { it.first.position != null }
        // With no positioned units or no matching fences, no request is made and the map is
        // returned empty.
        if (placed.isEmpty() || fences.isEmpty()) return result
        // The server tells which of the fences hold each unit's position, in the order asked.
        val zoneIds = JsonObject()
        fences.groupBy { it.resourceId }.forEach { (resourceId, inResource) ->
            zoneIds.add(resourceId.toString(), JsonArray().apply { inResource.forEach { add(it.id) } })
        }
        // One PositionData is sent per placed unit, in order, so zones[i] answers placed[i];
        // forEachIndexed depends on this pairing.
        val zones = geoFenceRemote.matchZones(session.sid(), zoneIds, placed.map { unit ->
            val position = unit.first.position!!
            PositionData(position.latitude, position.longitude, position.altitude, position.speed, position.course, position.satellitesCount, position.time, null)
        })
        // A match for a fence that is not in fences makes find return null, and that match is
        // skipped.
        zones.forEachIndexed { index, zone ->
            zone.zones.forEach { inside ->
                fences.find { it.resourceId == inside.resourceId && it.id == inside.geoFenceId }
                    ?.let { result.getOrPut(it) { mutableListOf() } += placed[index] }
            }
        }
        return result
    }

    override fun getGeoFencesGroups(resourceId: Long?): List<GeoFencesGroup> =
        geoFenceLocal.getGroups()
            .filter { resourceId == null || it.resourceId == resourceId }
            .toGeoFencesGroups()

    override fun removeGeoFence(resourceId: Long, fenceId: Long) {
        geoFenceLocal.removeGeoFence(resourceId, fenceId)
        eventObservable.publish(EventType.GEOFENCES_UPDATED)
    }

    /**
     * With withPoints true, the details are always fetched from the server; otherwise the cached
     * copy is used when present. Any fetched copy is saved locally, and null is returned when the
     * server has none.
     */
    override fun getGeoFenceDetails(resourceId: Long, fenceId: Long, withPoints: Boolean): GeoFenceDetails? {
        val details = (if (withPoints) null else geoFenceLocal.loadGeoFenceDetails(resourceId, fenceId))
            ?: geoFenceRemote.fetchGeoFenceDetails(resourceId, fenceId, session.sid())
                ?.also(geoFenceLocal::saveDetails)
            ?: return null
        // These are the groups whose id list contains the fence; a group with null ids never
        // matches.
        val groups = getGeoFencesGroups(resourceId).filter { it.geoFencesIds?.contains(fenceId) == true }
        return details.toGeoFenceDetails(groups)
    }

    override fun getGeoFencesGroup(id: Long, categoryId: Long): GeoFencesGroup? =
        geoFenceLocal.getGroups()
            .find { it.geoFencesGroupId == id && it.resourceId == categoryId }
            ?.toGeoFencesGroup()

    /**
     * What gets stored and returned is the group the server sends back, not the argument.
     */
    override fun updateGroup(group: GeoFencesGroup): GeoFencesGroup =
        storeGroup(geoFenceRemote.updateGeoFencesGroup(group.toGeoFencesGroupData(), session.sid()))

    override fun createGroup(group: GeoFencesGroup): GeoFencesGroup =
        storeGroup(geoFenceRemote.createGeoFencesGroup(group.toGeoFencesGroupData(), session.sid()))

    /**
     * Collects each resource seen in cached fences or groups, plus the account's own, once per
     * resource. It makes one server call per resource, saves the combined results, and then
     * publishes both events.
     */
    override fun refreshGeoFences() {
        val resourceIds = (geoFenceLocal.getGeoFences().map { it.resourceId } +
            geoFenceLocal.getGroups().map { it.resourceId } + session.accountId()).distinct()
        val loaded = resourceIds.map { geoFenceRemote.loadGeoFencesAndGroups(it, session.sid()) }
        geoFenceLocal.saveAll(loaded.flatMap { it.first }, loaded.flatMap { it.second })
        eventObservable.publish(EventType.GEOFENCES_UPDATED)
        eventObservable.publish(EventType.GEOFENCES_GROUPS_UPDATED)
    }

    override fun saveGeoFence(geoFence: GeoFenceDetails): GeoFenceDomainEntity =
        storeGeoFence(geoFenceRemote.convertGeoFence(geoFence.toGeoFenceDetailsData(), session.sid()))

    /**
     * The local removal and its event happen only if the server delete returns without throwing.
     */
    override fun deleteGeoFence(resourceId: Long, fenceId: Long) {
        geoFenceRemote.deleteGeoFence(resourceId, fenceId, session.sid())
        removeGeoFence(resourceId, fenceId)
    }

    /**
     * Clears the remote source's data for this sid and the local cache, and publishes no event.
     */
    override fun clearGeoFences() {
        geoFenceRemote.clearForSid(session.sid())
        geoFenceLocal.clearCache()
    }

    /**
     * Group membership is saved under the id of the fence the server created.
     */
    override fun addGeoFence(geoFence: GeoFenceDetails): GeoFenceDomainEntity =
        storeGeoFence(geoFenceRemote.createGeoFence(geoFence.toGeoFenceDetailsData(), session.sid()))
            .also { saveGroups(it.resourceId, it.id, geoFence.groupsForThisGeofence) }

    /**
     * Adds the geofence to each of its resource's groups in [groups] that lacks it and takes it
     * from the others that hold it; null leaves its groups as they are.
     */
    private fun saveGroups(resourceId: Long, fenceId: Long, groups: List<GeoFencesGroup>?) {
        // Only groups of the fence's own resource are examined, so ticked ids from other resources
        // have no effect.
        val ticked = groups?.map { it.geoFencesGroupId } ?: return
        getGeoFencesGroups(resourceId).forEach { group ->
            val members = group.geoFencesIds.orEmpty()
            // A group is updated only when its membership differs from its ticked state. If fence
            // 5 is in unticked group A, A loses 5; if ticked group B lacks 5, B gains it. Each
            // change is a separate server call through updateGroup.
            if ((fenceId in members) != (group.geoFencesGroupId in ticked))
                updateGroup(group.copy(geoFencesIds = if (fenceId in members) members - fenceId else members + fenceId))
        }
    }

    private fun storeGeoFence(data: com.jalberix.bravaro.data.repository.geofence.GeoFenceData): GeoFenceDomainEntity {
        // The server's fence is added to the end of the cached list before the event is published.
        geoFenceLocal.replaceGeoFences(geoFenceLocal.getGeoFences() + data)
        eventObservable.publish(EventType.GEOFENCES_UPDATED)
        return data.toGeoFenceDomainEntity(session.sid())
    }

    private fun storeGroup(data: GeoFencesGroupData): GeoFencesGroup {
        // The server's group is passed to insertGroups as a one-item list.
        geoFenceLocal.insertGroups(listOf(data))
        eventObservable.publish(EventType.GEOFENCES_GROUPS_UPDATED)
        return data.toGeoFencesGroup()
    }

    private fun GeoFenceDetails.toGeoFenceDetailsData() = GeoFenceDetailsData(
        resourceId = resourceId,
        geoFenceId = geoFenceId,
        name = name,
        description = description,
        color = color,
        minVisibleZoom = minVisibleZoom,
        maxVisibleZoom = maxVisibleZoom,
        area = area,
        perimeter = perimeter,
        type = type,
        flags = flags,
        wParam = wParam,
        points = points.map { GeoFencePointData(it.x, it.y, it.radius) }
    )

    /**
     * Points, type, flags and wParam are not constructor parameters, so they are set on the result
     * afterwards.
     */
    private fun GeoFenceDetailsData.toGeoFenceDetails(groups: List<GeoFencesGroup>) = GeoFenceDetails(
        resourceId = resourceId,
        geoFenceId = geoFenceId,
        name = name.orEmpty(),
        color = color,
        area = area,
        minVisibleZoom = minVisibleZoom,
        maxVisibleZoom = maxVisibleZoom,
        perimeter = perimeter,
        description = description,
        groupsForThisGeofence = groups
    ).also {
        it.points = points.map { point -> GeoFencePoint(point.x, point.y, point.radius) }
        it.type = type
        it.flags = flags
        it.wParam = wParam
    }

    private fun GeoFencesGroup.toGeoFencesGroupData() =
        GeoFencesGroupData(geoFencesGroupId, resourceId, name, description, geoFencesIds)
}

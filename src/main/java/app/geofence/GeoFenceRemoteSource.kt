/*
 * Declares the remote operations for geofences and their groups. These cover loading both for a
 * resource; fetching, creating, updating and deleting single geofences and groups; linking
 * geofences to groups; matching unit positions to zones; and clearing per-session state. Every
 * call takes a session id, named sid or sessionId.
 */
package app.geofence

import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ZoneData
import com.jalberix.bravaro.data.repository.geofence.GeoFenceData
import com.jalberix.bravaro.data.repository.geofence.GeoFencesGroupData
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData

interface GeoFenceRemoteSource {
    /**
     * Returns the geofences and the groups of one resource as a pair, geofences first.
     */
    fun loadGeoFencesAndGroups(
        resourceId: Long,
        sid: String
    ): Pair<List<GeoFenceData>, List<GeoFencesGroupData>>
    fun attachGroups(
        groups: List<GeoFencesGroupData>,
        resourceId: Long,
        sid: String
    )
    fun flattenDetails(
        details: Map<Long, List<GeoFenceDetailsData>>,
        sid: String
    ): List<GeoFenceDetailsData>
    /**
     * May return null, so callers must handle a missing result.
     */
    fun fetchGeoFenceDetails(
        resourceId: Long,
        geoFenceId: Long,
        sid: String
    ): GeoFenceDetailsData?
    fun convertGeoFence(
        details: GeoFenceDetailsData,
        sid: String
    ): GeoFenceData
    fun createGeoFence(
        details: GeoFenceDetailsData,
        sid: String
    ): GeoFenceData
    fun updateGeoFence(
        details: GeoFenceDetailsData,
        sid: String
    ): GeoFenceData
    fun deleteGeoFence(
        resourceId: Long,
        geoFenceId: Long,
        sid: String
    )
    fun createGeoFencesGroup(
        group: GeoFencesGroupData,
        sid: String
    ): GeoFencesGroupData
    fun updateGeoFencesGroup(
        group: GeoFencesGroupData,
        sid: String
    ): GeoFencesGroupData
    fun deleteGeoFencesGroup(
        resourceId: Long,
        groupId: Long,
        sid: String
    )
    fun syncGeoFenceLinks(
        resourceId: Long,
        geoFenceIds: HashMap<Long, List<Long>>,
        geoFenceGroupId: Int,
        sid: String
    )
    /**
     * Takes a raw JSON object and unit positions and returns ZoneData results.
     */
    fun matchZones(
        sessionId: String,
        res: JsonObject,
        units: List<PositionData>
    ): List<ZoneData>
    fun clearForSid(sid: String)
}

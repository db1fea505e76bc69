/*
 * Declares the geofence remote operations. Two methods add layer commands to a BatchRequest and
 * return that same builder. The other methods make one call against an endpoint with a session id
 * and return a Result.
 */
package geofence2

import app.remote.Result
import batch.BatchRequest
import com.google.gson.Gson
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.remote.model.GeoFence
import com.jalberix.bravaro.remote.model.GeoFencesGroup
import java.util.HashMap

interface GeoFenceService {
    /**
     * mapZones maps each resource id to its zone ids, and zoneLayerFlags is passed into the layer
     * request unchanged.
     */
    fun createZonesLayer(
        builder: BatchRequest,
        mapZones: HashMap<Long, List<Long>>,
        zoneLayerFlags: Int,
        gson: Gson
    ): BatchRequest

    fun fetchZonesGroup(
        endpoint: String,
        paramsJson: String,
        ownerId: Long,
        sid: String
    ): Result<com.jalberix.bravaro.remote.model.GeoFencesGroup>

    fun updateZonesGroup(
        endpoint: String,
        paramsJson: String,
        ownerId: Long,
        sid: String
    ): Result<Unit>

    /**
     * ownerId becomes the id of the returned GeoFence.
     */
    fun fetchZone(endpoint: String, paramsJson: String, ownerId: Long, sid: String): Result<com.jalberix.bravaro.remote.model.GeoFence>

    fun updateDataFlags(ownerId: Long, apiUrl: String, paramsJson: String, sid: String): Result<List<ResourceData>>

    fun fetchZoneData(apiUrl: String, paramsJson: String, sid: String): Result<List<GeoFenceDetailsData>>

    fun updateZone(endpoint: String, paramsJson: String, ownerId: Long, sid: String): Result<Unit>

    fun removeZonesLayer(builder: BatchRequest, gson: Gson): BatchRequest
}

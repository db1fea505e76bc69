/*
 * Implements GeoFenceService over RemoteHttpClient. The two layer methods build JSON parameters
 * and add them to a caller-supplied BatchRequest with an ErrorAwareJsonParser, then return that
 * builder. Each remaining method posts one form inside executeSafely. Fetch calls parse the body
 * into a model, while update calls close the response and return Result(Unit). Each fetch/update
 * pair sends the same service name, and the two calls differ only in how the reply is handled.
 */
package geofence2

import app.remote.ApiCaller
import app.remote.ErrorAwareJsonParser
import app.remote.RemoteHttpClient
import app.remote.Result
import app.bravaro.parse.ResourceDataParser
import app.bravaro.parse.ZoneDataCallback
import app.bravaro.parse.parseJson
import batch.BatchRequest
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.remote.model.GeoFence
import com.jalberix.bravaro.remote.model.GeoFencesGroup
import java.util.HashMap

/**
 * Every direct call posts a form with svc, params and sid to endpoint + "/bravaro/ajax.html". A
 * response that is not successful goes to throwForResponse.
 */
class GeoFenceServiceImpl(
    private val client: RemoteHttpClient
) : ApiCaller(), GeoFenceService {

    override fun createZonesLayer(
        builder: BatchRequest,
        mapZones: HashMap<Long, List<Long>>,
        zoneLayerFlags: Int,
        gson: Gson
    ): BatchRequest {
        // An empty map adds no command and returns the builder untouched.
        if (mapZones.isNotEmpty()) {
            val resources = JsonArray()
            // Example: {7=[1, 2]} becomes the entry {"resourceId":7,"zoneId":[1,2]}. Entries
            // follow the HashMap's iteration order, so they are not sorted by resource id.
            mapZones.toList().forEach { (resourceId, zoneIds) ->
                val zones = JsonObject().apply {
                    addProperty("resourceId", resourceId)
                    val zoneIdsArray = JsonArray()
                    zoneIds.forEach { zoneIdsArray.add(it) }
                    add("zoneId",  zoneIdsArray)
                }
                resources.add(zones)
            }
            val zonesLayerPrm = JsonObject().apply {
                // removeZonesLayer uses the same layer name, so changing one string without the
                // other leaves the two methods addressing different layers.
                addProperty("layerName", "geo_fences_layer")
                add("zones", resources)
                addProperty("flags", zoneLayerFlags)
            }
            builder.add(
                svc = "render/create_zones_layer",
                params = zonesLayerPrm,
                parser = ErrorAwareJsonParser(gson)
            )
        }
        return builder
    }

    /**
     * This sends the same service name as updateZonesGroup but parses the reply. ownerId becomes
     * the id of the returned group, and nothing in the body sets it.
     */
    override fun fetchZonesGroup(
        endpoint: String,
        paramsJson: String,
        ownerId: Long,
        sid: String
    ): Result<GeoFencesGroup> {
        return executeSafely {
            val apiUrl = endpoint + "/bravaro/ajax.html"
            val params = RemoteHttpClient.QueryParams()
            params.addParam("svc", "resource/update_zones_group")
            params.addParam("params", paramsJson)
            params.addParam("sid", sid)
            val response = client.postForm(apiUrl, params)

            if (response.isSuccessful) {
                // A missing body gives a null element, which parseGeoFencesGroup turns into an
                // Error result.
                val rawJson: JsonElement? = response.body?.parseJson()
                return@executeSafely parseGeoFencesGroup(rawJson, ownerId)
            } else throwForResponse(response)
        }
    }

    override fun updateZonesGroup(
        endpoint: String,
        paramsJson: String,
        ownerId: Long,
        sid: String
    ): Result<Unit> {
        return executeSafely {
            val apiUrl = endpoint +"/bravaro/ajax.html"
            val params = RemoteHttpClient.QueryParams()
            params.addParam("svc","resource/update_zones_group")
            params.addParam("params",paramsJson)
            params.addParam("sid",sid)
            val response = client.postForm(apiUrl,params)

            // use closes the response without reading its body, so only the status decides the
            // outcome.
            if (response.isSuccessful) response.use { Result(Unit) }
            else throwForResponse(response)
        }
    }

    /**
     * This sends the same service name as updateZone. The reply goes through parseGeoFence, with
     * ownerId as the fence id.
     */
    override fun fetchZone(
        endpoint: String,
        paramsJson: String,
        ownerId: Long,
        sid: String
    ): Result<GeoFence> {
        return executeSafely {
            val apiUrl = endpoint + "/bravaro/ajax.html"
            val params = RemoteHttpClient.QueryParams()
            params.addParam("svc","resource/update_zone")
            params.addParam("params",paramsJson)
            params.addParam("sid",sid)
            val response = client.postForm(apiUrl,params)

            if (response.isSuccessful) {
                val rawJson: JsonElement? = response.body?.parseJson()
                return@executeSafely parseGeoFence(rawJson, ownerId)
            } else throwForResponse(response)
        }
    }

    /**
     * Here the base address arrives as apiUrl, ownerId is handed to ResourceDataParser, and a new
     * Gson is created on each call.
     */
    override fun updateDataFlags(
        ownerId: Long,
        apiUrl: String,
        paramsJson: String,
        sid: String
    ): Result<List<ResourceData>> {
        return executeSafely {
            val url = apiUrl + "/bravaro/ajax.html"
            val params = RemoteHttpClient.QueryParams()
            params.addParam("svc","core/update_data_flags")
            params.addParam("params",paramsJson)
            params.addParam("sid",sid)
            val response = client.postForm(url, params)

            if (response.isSuccessful) ResourceDataParser(Gson(), ownerId).parseResponse(response)
            else throwForResponse(response)
        }
    }

    /**
     * Takes no owner id; the result list comes from ZoneDataCallback reading the successful
     * response.
     */
    override fun fetchZoneData(apiUrl: String,
        paramsJson: String, sid: String): Result<List<GeoFenceDetailsData>> {
        return executeSafely {
            val url = apiUrl + "/bravaro/ajax.html"
            val params = RemoteHttpClient.QueryParams()
            params.addParam("svc", "resource/get_zone_data")
            params.addParam("params", paramsJson)
            params.addParam("sid", sid)

            val response = client.postForm(url, params)

            if (response.isSuccessful) ZoneDataCallback(Gson()).parseResponse(response)
            else throwForResponse(response)
        }
    }

    override fun updateZone(endpoint: String,
        paramsJson: String,
        ownerId: Long,
        sid: String): Result<Unit> {
        return executeSafely {
            val apiUrl = endpoint + "/bravaro/ajax.html"
            val params = RemoteHttpClient.QueryParams()
            params.addParam("svc","resource/update_zone")
            params.addParam("params",paramsJson)
            params.addParam("sid",sid)

            val response = client.postForm(apiUrl, params)

            if (response.isSuccessful) response.use { Result(Unit) }
            else throwForResponse(response)
        }
    }

    /**
     * Unlike createZonesLayer, this method always adds its command, whether or not a layer was
     * created earlier.
     */
    override fun removeZonesLayer(
        builder: BatchRequest,
        gson: Gson
    ): BatchRequest {
        val removeZoneLayerPrm = JsonObject().apply {
            addProperty("layerName", "geo_fences_layer")
        }
        builder.add(
            svc = "render/remove_layer",
            params = removeZoneLayerPrm,
            parser = ErrorAwareJsonParser(gson)
        )
        return builder
    }

    companion object
}

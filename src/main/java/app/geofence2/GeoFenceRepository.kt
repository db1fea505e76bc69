/*
 * Builds JSON request bodies for geofence and geofence-group operations and sends them through
 * GeoFenceService or BatchApi, using the base URL from UrlHelper and the caller's sid. Replies are
 * turned into data-layer objects by the mapper extensions. Single operations make one service call
 * each. Bulk operations queue several requests into one BatchRequest and execute it once: detail
 * flattening, zone matching, group attaching, and layer cleanup and sync. Create and update reuse
 * buildGeoFenceParams or buildGroupParams and differ only in the callMode they set afterwards.
 */
package app.geofence2

import app.geofence.GeoFenceRemoteSource
import app.remote.ErrorAwareJsonParser
import app.remote.BravaroResultMapper
import app.remote2.RemoteApi
import app.bravaro.parse.ZoneDataCallback
import app.bravaro.parse.ZonesByPointCallback
import batch.BatchApi
import batch.BatchRequest
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ZoneData
import com.jalberix.bravaro.data.repository.geofence.GeoFenceData
import com.jalberix.bravaro.data.repository.geofence.GeoFencesGroupData
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import flags.GeoFenceFlags
import network.UrlHelper
import geofence2.GeoFenceService
import report.remote.ReportRemoteApi

/**
 * Turns each geofence operation into a remote call and unwraps the reply through
 * BravaroResultMapper, so a failed call surfaces from unwrapResult instead of returning partial
 * data.
 */
class GeoFenceRepository(
  private val geoFenceApi: GeoFenceService,
  private val reportsApi: ReportRemoteApi,
  private val itemApi: RemoteApi,
  private val batchApi: BatchApi,
  private val urlHelper: UrlHelper
) : BravaroResultMapper(), GeoFenceRemoteSource {

  companion object {
    /**
     * Sent by fetchGeoFenceDetails; appendZoneData sends its own literal 19 instead.
     */
    private const val GEO_FENCE_FLAGS_DETAIL_INFO = 0x1b

    private const val GEO_FENCE_REQUEST_MODE_RESOURCE = 1
  }

  /**
   * The body matches updateGeoFence except for callMode. The id from geoFence.geoFenceId is sent
   * here too, and resourceId is also passed as a separate argument next to the JSON.
   */
  override fun createGeoFence(geoFence: GeoFenceDetailsData, sid: String): GeoFenceData {
    return unwrapResult(
        geoFenceApi.fetchZone(
            urlHelper.baseUrl(),
            buildGeoFenceParams(geoFence).apply { addProperty("callMode", "create") }.toString(),
            geoFence.resourceId,
            sid
        )
    ).toGeoFenceData()
  }

  override fun loadGeoFencesAndGroups(
    itemId: Long,
    sid: String
  ): Pair<List<GeoFenceData>, List<GeoFencesGroupData>> {
    // A single spec asks for both geofences and groups in one call by OR-ing the two flags into
    // one value; max_items is passed as -1.
    val specJson = JsonObject().apply {
      addProperty("type", "type")
      addProperty("max_items", -1)
      addProperty("data", "avl_resource")
      addProperty("mode", GEO_FENCE_REQUEST_MODE_RESOURCE)
      addProperty(
          "flags",
          GeoFenceFlags.GEOFENCES.flag() or GeoFenceFlags.GEOFENCES_GROUPS.flag()
      )
    }
    val item = JsonObject().apply { add("spec", JsonArray().apply { add(specJson) }) }
    val items = unwrapResult(geoFenceApi.updateDataFlags(itemId, urlHelper.baseUrl(), item.toString(), sid))
    val fences = mutableListOf<GeoFenceData>()
    val groups = mutableListOf<GeoFencesGroupData>()
    // Each returned item adds its fences and groups in order. An item whose list is null adds
    // nothing, so an empty reply gives two empty lists.
    items.forEach {
      it.geoFences?.let(fences::addAll)
      it.geoFencesGroups?.let(groups::addAll)
    }
    return fences to groups
  }

  override fun createGeoFencesGroup(
    geoFencesGroup: GeoFencesGroupData,
    sid: String
  ): GeoFencesGroupData {
    // Same pattern as createGeoFence: the group params with callMode create replace the default
    // update set by buildGroupParams.
    return unwrapResult(
        geoFenceApi.fetchZonesGroup(
            urlHelper.baseUrl(),
            buildGroupParams(geoFencesGroup).apply { addProperty("callMode", "create") }.toString(),
            geoFencesGroup.resourceId,
            sid
        )
    ).toGeoFencesGroupData()
  }

  override fun deleteGeoFence(
    itemId: Long,
    geoFenceId: Long,
    sid: String
  ) {
    // The reply value is thrown away; only its failure path matters. itemId goes both inside the
    // JSON and as a separate argument.
    unwrapResult(
        geoFenceApi.updateZone(
            urlHelper.baseUrl(),
            JsonObject().apply {
              addProperty("itemId", itemId)
              addProperty("id", geoFenceId)
              addProperty("callMode", "delete")
            }.toString(),
            itemId,
            sid
        )
    )
  }

  override fun deleteGeoFencesGroup(
    itemId: Long,
    groupId: Long,
    sid: String
  ) {
    // Mirrors deleteGeoFence, but targets the group endpoint and sends groupId as id.
    unwrapResult(
        geoFenceApi.updateZonesGroup(
            urlHelper.baseUrl(),
            JsonObject().apply {
              addProperty("itemId", itemId)
              addProperty("id", groupId)
              addProperty("callMode", "delete")
            }.toString(),
            itemId,
            sid
        )
    )
  }

  override fun clearForSid(sid: String) {
    // One Gson instance serves both queued requests, and the batch goes out in a single execute
    // call. Report-result cleanup and zones-layer removal therefore travel together.
    val gson = Gson()
    val batchRequest = BatchRequest().also {
      reportsApi.addCleanupResultRequest(it, gson)
      geoFenceApi.removeZonesLayer(it, gson)
    }
    unwrapResult(batchApi.execute(urlHelper.baseUrl(), batchRequest, sid))
  }

  override fun updateGeoFence(geoFence: GeoFenceDetailsData, sid: String): GeoFenceData {
    return unwrapResult(
        geoFenceApi.fetchZone(
            urlHelper.baseUrl(),
            buildGeoFenceParams(geoFence).apply { addProperty("callMode", "update") }.toString(),
            geoFence.resourceId,
            sid
        )
    ).toGeoFenceData()
  }

  override fun syncGeoFenceLinks(
    itemId: Long,
    mapZones: HashMap<Long, List<Long>>,
    mode: Int,
    sid: String
  ) {
    val gson = Gson()
    // Queues the same two requests as clearForSid, then queues creation of the zones layer from
    // mapZones and mode after the removal.
    val batchRequest = BatchRequest().also {
      reportsApi.addCleanupResultRequest(it, gson)
      geoFenceApi.removeZonesLayer(it, gson)
      geoFenceApi.createZonesLayer(it, mapZones, mode, gson)
    }
    unwrapResult(batchApi.execute(urlHelper.baseUrl(), batchRequest, sid))
  }

  override fun flattenDetails(
    maps: Map<Long, List<GeoFenceDetailsData>>,
    sid: String
  ): List<GeoFenceDetailsData> {
    val details = mutableListOf<GeoFenceDetailsData>()
    // Queues one get_zone_data request per map entry. Each batch result is then unwrapped and its
    // detail list appended in result order. If the batch has no results list, the returned list is
    // empty.
    BatchRequest().also { batch ->
      maps.forEach { (itemId, geoFences) -> appendZoneData(batch, itemId, geoFences) }
    }.let { request -> unwrapResult(batchApi.execute(urlHelper.baseUrl(), request, sid)) }
        .results?.let { errors ->
          errors.forEach { detailList ->
            (unwrapResult(detailList) as List<GeoFenceDetailsData>).forEach(details::add)
          }
        }
    return details
  }

  override fun updateGeoFencesGroup(
    geoFenceGroup: GeoFencesGroupData,
    sid: String
  ): GeoFencesGroupData {
    return unwrapResult(
        geoFenceApi.fetchZonesGroup(
            urlHelper.baseUrl(),
            buildGroupParams(geoFenceGroup).apply { addProperty("callMode", "update") }.toString(),
            geoFenceGroup.resourceId,
            sid
        )
    ).toGeoFencesGroupData()
  }

  override fun fetchGeoFenceDetails(
    itemId: Long,
    geoFenceId: Long,
    sid: String
  ): GeoFenceDetailsData {
    // Requests one geofence by making its id the only col entry. The first element of the
    // unwrapped reply is cast to GeoFenceDetailsData and returned.
    return JsonObject()
        .apply {
          add("itemId", JsonPrimitive(itemId))
          add("col", JsonArray().apply { add(JsonPrimitive(geoFenceId)) })
          add("flags", JsonPrimitive(GEO_FENCE_FLAGS_DETAIL_INFO))
        }
        .toString()
        .let { payload ->
          unwrapResult(geoFenceApi.fetchZoneData(urlHelper.baseUrl(), payload, sid))
              .first() as GeoFenceDetailsData
        }
  }

  override fun convertGeoFence(
    geoFence: GeoFenceDetailsData,
    sid: String
  ): GeoFenceData {
    // Builds a create request with id 0 on geoFence.resourceId and names the source in oldItemId
    // and oldZoneId. Unlike buildGeoFenceParams, it sends the stored flags and omits the
    // description and zoom limits.
    return JsonObject()
        .apply {
          addProperty("itemId", geoFence.resourceId)
          addProperty("id", 0)
          addProperty("callMode", "create")
          addProperty("n", geoFence.name)
          addProperty("t", geoFence.type)
          addProperty("w", geoFence.wParam)
          addProperty("f", geoFence.flags)
          // Worked value: a color of -1 is sent as 4294967295. A null color throws before any
          // request is built.
          addProperty("c", geoFence.color!!.toLong() and 0xFFFFFFFFL)
          add(
              "p",
              JsonArray().apply {
                geoFence.points.forEach { point ->
                  add(
                      JsonObject().apply {
                        addProperty("x", point.x)
                        addProperty("y", point.y)
                        addProperty("r", point.radius)
                      }
                  )
                }
              }
          )
          addProperty("oldItemId", geoFence.resourceId)
          addProperty("oldZoneId", geoFence.geoFenceId)
        }.toString()
        .let { payload -> unwrapResult(geoFenceApi.fetchZone(urlHelper.baseUrl(), payload, geoFence.resourceId, sid)) }
        .toGeoFenceData()
  }

  override fun attachGroups(
    groups: List<GeoFencesGroupData>,
    itemId: Long,
    sid: String
  ) {
    // Each group becomes its own resource/update_zones_group entry with an ErrorAwareJsonParser.
    // With an empty list, batchApi.execute is still called with no entries.
    val gson = Gson()
    val batchRequest = BatchRequest()
    groups.forEach { group ->
      batchRequest.add("resource/update_zones_group", buildGroupParams(group).apply {
        addProperty(
            "callMode",
            "update"
        )
      }, ErrorAwareJsonParser(gson))
    }
    unwrapResult(batchApi.execute(urlHelper.baseUrl(), batchRequest, sid))
  }

  override fun matchZones(
    sid: String,
    zoneIds: JsonObject,
    list: List<PositionData>
  ): List<ZoneData> {
    val result = mutableListOf<ZoneData>()
    // No positions means no network call and an empty result.
    if (list.isEmpty()) return result

    val batchRequest = BatchRequest()
    list.forEach { position -> appendZonesByPoint(batchRequest, position, zoneIds) }
    val performResponse = unwrapResult(batchApi.execute(urlHelper.baseUrl(), batchRequest, sid))

    // Results are paired with positions by index, which relies on requests having been queued in
    // list order. Each result maps key strings to numbers: {"12": [3, 4]} yields two entries, both
    // with resourceId 12, and geoFenceId 3 and 4.
    performResponse.results?.forEachIndexed { index, entry ->
      val zones = unwrapResult(entry)!! as Map<String, Iterable<Number>>
      val sourceData = list[index]
      result += ZoneData(
          latitude = sourceData.latitude,
          longitude = sourceData.longitude,
          zones = mutableListOf<GeoFenceDetailsData>().apply {
            zones.forEach { (geoFenceId, itemIds) ->
              itemIds.forEach { item ->
                this += GeoFenceDetailsData(
                    resourceId = geoFenceId.toLong(),
                    geoFenceId = item.toLong()
                )
              }
            }
          }
      )
    }
    return result
  }

  private fun appendZoneData(
    batchRequest: BatchRequest,
    itemId: Long,
    geoFences: List<GeoFenceDetailsData>
  ): BatchRequest {
    // Collects every geofence id of this item into one col array, so a single request covers them
    // all.
    val item = JsonArray().apply { geoFences.forEach { add(JsonPrimitive(it.geoFenceId)) } }
    batchRequest.add(
        "resource/get_zone_data",
        HashMap<String, JsonElement>().apply {
          this["itemId"] = JsonPrimitive(itemId)
          this["col"] = item
          this["flags"] = JsonPrimitive(19)
        },
        ZoneDataCallback(Gson())
    )
    return batchRequest
  }

  private fun appendZonesByPoint(
    batchRequest: BatchRequest,
    position: PositionData,
    zoneId: JsonObject
  ): BatchRequest {
    // Each position gets its own request, sharing the same zoneId object and carrying that
    // position's lat and lon.
    batchRequest.add("resource/get_zones_by_point", mapOf("spec" to JsonObject().apply {
      add("zoneId", zoneId)
      addProperty("lat", position.latitude)
      addProperty("lon", position.longitude)
    }), ZonesByPointCallback(Gson()))
    return batchRequest
  }

  private fun buildGeoFenceParams(geoFence: GeoFenceDetailsData): JsonObject {
    return JsonObject().apply {
      addProperty("itemId", geoFence.resourceId)
      addProperty("id", geoFence.geoFenceId)
      addProperty("n", geoFence.name)
      addProperty("d", geoFence.description)
      // Zoom limits are sent one lower, so a minVisibleZoom of 5 goes out as 4. A null limit on
      // either side throws.
      addProperty("min", geoFence.minVisibleZoom!! - 1)
      addProperty("max", geoFence.maxVisibleZoom!! - 1)
      addProperty("t", geoFence.type)
      add("p", JsonArray().apply {
        geoFence.points.forEach { point ->
          add(
              JsonObject().apply {
                addProperty("x", point.x)
                addProperty("y", point.y)
                addProperty("r", point.radius)
              }
          )
        }
      })
      addProperty("w", geoFence.wParam)
      // f is fixed here whatever geoFence.flags holds; only convertGeoFence sends the stored
      // flags.
      addProperty("f", 0x70)
      // The colour is sent as an unsigned 32-bit value
      addProperty("c", geoFence.color!!.toLong() and 0xFFFFFFFFL)
    }
  }

  private fun buildGroupParams(geoFence: GeoFencesGroupData): JsonObject {
    return JsonObject().apply {
      addProperty("itemId", geoFence.resourceId)
      addProperty("id", geoFence.geoFencesGroupId)
      addProperty("n", geoFence.name)
      addProperty("d", geoFence.description)
      add("zns", JsonArray().apply {
        // Members are added as given; a null list leaves zns as an empty array.
        geoFence.geoFences?.forEach { add(it) }
      })
      // Default value only: every caller overrides it afterwards with create or update.
      addProperty("callMode", "update")
    }
  }
}

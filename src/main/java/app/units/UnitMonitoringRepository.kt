/*
 * Builds batched remote calls for unit monitoring and post-login setup, and sends each batch in
 * one batchApi.execute call against urlHelper.getUrl() with the session id. Each public method
 * creates a fresh BatchRequest and Gson. It queues calls through the private add helpers or
 * through itemApi, eventsApi and geoFenceApi, executes the batch, then reads entries back with the
 * inherited unwrapResult and unwrapValue. Entries are found by command name, or by an explicit key
 * where one command is queued twice, as in loadLoginData. Beyond the injected services, calls
 * share no state.
 */
package app.units

import app.remote.ErrorAwareJsonParser
import app.remote.BravaroResultMapper
import app.remote2.RemoteApi
import app.bravaro.parse.DstRulesParser
import app.bravaro.parse.EventGroup
import app.bravaro.parse.ItemsByClassParser
import app.bravaro.parse.ResourceDataParser
import app.bravaro.parse.TimelineController
import app.bravaro.parse.UserLocaleParser
import batch.BatchApi
import batch.BatchRequest
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalberix.bravaro.data.model.DataToUpdatePostLogin
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.bravaro.remote.item.UserDstResponse
import com.jalberix.bravaro.remote.item.UserLocaleResponse
import dataflags.DataFlags
import app.batch.BatchRemote
import events.EventsApi
import geofence2.GeoFenceService
import items.CounterType
import mappers.mapFlags
import mappers.mapGroups
import app.api.ApiException2 as ApiException
import network.UrlHelper
import report.remote.ReportTemplateDetailsParser
import trailers.UnitTrailersParser
import java.util.Calendar
import java.util.Locale
import java.util.SortedMap

/**
 * Every method builds its own batch, so nothing here needs calling in any particular order.
 */
class UnitMonitoringRepository(
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper,
    private val itemApi: RemoteApi,
    private val eventsApi: EventsApi,
    private val geoFenceApi: GeoFenceService
) : BravaroResultMapper(), BatchRemote {

    /**
     * One custom-property update is queued per map entry, and all of them go in a single round
     * trip. An empty map still executes a batch with nothing queued. The unwrapped result is
     * discarded.
     */
    override fun updateProperties(itemId: Long, properties: Map<String, String>, sid: String) {
        val gson = Gson()
        val batch = BatchRequest()
        for ((k, v) in properties) {
            itemApi.queueCustomPropertyUpdate(batch, itemId, k, v, gson)
        }

        unwrapResult(batchApi.execute(urlHelper.getUrl(), batch, sid))
    }

    override fun loadUnitFlags(unitId: Long, accId: Long?, sid: String): Map<CounterType, List<Any>> {
        val gson = Gson()

        val specArray = DataFlags.unitFlags(unitId, accId)

        val params = hashMapOf("spec" to specArray)

        val batch = BatchRequest()
        batch.add(
            "core/update_data_flags", params,
            ItemsByClassParser(gson, urlHelper.getUrl(), unitId)
        )

        // The trailers call shares the batch with the flags call, so one round trip returns both
        // entries.
        addUnitTrailers(batch, unitId)

        val result = unwrapResult(batchApi.execute(urlHelper.getUrl(), batch, sid))

        // The `!!` throws if the batch holds no entry for the command. The cast to a map keyed by
        // CounterType is unchecked.
        val itemsResult = unwrapValue(result.getResult("core/update_data_flags")!!)!! as Map<CounterType, List<Any>>
        var resourcesResult: List<Any> = emptyList()
        // Anything thrown while reading trailers leaves the list empty, including a missing entry
        // hitting `!!` or a failed cast. Units are still mapped in that case.
        try {
            resourcesResult = unwrapValue(result.getResult("resource/get_unit_trailers")!!)!! as List<Any>
        } catch (e: Exception) {
            // units are still mapped without trailers when they can't be loaded
        }

        // AVL_UNIT is the only key accepted here. Any other type in the parsed map throws
        // IllegalArgumentException and fails the whole call.
        return itemsResult.mapValues { (type, items) ->
            when (type) {
                CounterType.AVL_UNIT -> mapFlags(items, resourcesResult)
                else                 -> throw IllegalArgumentException("Invalid ItemType = $type")
            }
        }
    }


    override fun updateUnitsAndGroups(
        userId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        addGroups: List<Long>,
        removeGroups: List<Long>,
        monitoringGroups: Map<Long, List<Long>>,
        monitoringMode: MonitoringMode,
        sid: String,
        hideDeletedObjectsEnabled: Boolean
    ): Map<CounterType, List<Any>> {
        val gson = Gson()
        val batch = BatchRequest()

        itemApi.changeDataFlags(
            batch, addUnits, removeUnits,
            addGroups, removeGroups,
            urlHelper.getUrl(), gson
        )

        // Event subscriptions change only for non-empty lists. Here removals are queued before
        // additions.
        if (removeUnits.isNotEmpty()) {
            eventsApi.removeItems(batch, removeUnits.toLongArray())
        }
        if (addUnits.isNotEmpty()) {
            // The last argument is the inverse of hideDeletedObjectsEnabled.
            eventsApi.addItems(batch, addUnits.toLongArray(), !hideDeletedObjectsEnabled)
        }

        addMonitoringMode(batch, userId, monitoringMode, gson)
        // For any mode other than WEB, the group map is stored. mm2Online is false, so it goes
        // under the "m_mongr" key.
        if (monitoringMode != MonitoringMode.WEB) {
            addMonitoringGroups(batch, userId, monitoringGroups, false, gson)
        }

        val result = unwrapResult(batchApi.execute(urlHelper.getUrl(), batch, sid))
        // Units are mapped without trailer data, and groups go through mapGroups. Any other type
        // throws.
        return (unwrapValue(result.getResult("core/update_data_flags")!!)!! as Map<CounterType, List<Any>>)
            .mapValues { (type, items) ->
                when (type) {
                    CounterType.AVL_UNIT       -> mapFlags(items)
                    CounterType.AVL_UNIT_GROUP -> mapGroups(items)
                    else                       -> throw IllegalArgumentException("Invalid ItemType = $type")
                }
            }
    }

    override fun loadLoginData(
        itemId: Long, accId: Long, geoFenceGroups: HashMap<Long, List<Long>>, notificationLayerRemovePeriod: Int,
        tzOffset: Int, density: Int, isScrambleKeyEnabled: Boolean, renderFlags: Int, sid: String
    ): DataToUpdatePostLogin {
        val gson = Gson()
        val batch = BatchRequest()

        addLocale(batch, itemId, gson)
        addDstTime(batch, itemId, tzOffset, gson)
        // One is subtracted from density. addRenderLocale omits density when it is 0, so density 1
        // sends no density parameter, while density 3 sends 2.
        addRenderLocale(batch, tzOffset, density - 1, renderFlags, gson)
        addSessionProperty(batch, gson)
        addUserFlags(batch, itemId)
        // The zone layer request is queued into the same batch by geoFenceApi.
        geoFenceApi.createZonesLayer(batch, geoFenceGroups, notificationLayerRemovePeriod, gson)
        addResourceFlags(batch, accId)
        // User keys are requested only when the scramble key is off. Otherwise keysResult is an
        // empty list.
        if (!isScrambleKeyEnabled) {
            addKeys(batch, gson)
        }

        val result = unwrapResult(batchApi.execute(urlHelper.getUrl(), batch, sid))

        // Locale is required. A missing entry throws from `!!`.
        val userLocaleResult = unwrapValue(result.getResult("user/get_locale")!!)!! as UserLocaleResponse
        var userDstTimeResult: List<UserDstResponse> = emptyList()
        // Only ApiException is caught, which leaves the DST list empty. A missing entry throws
        // NullPointerException from `!!`, which is not caught.
        try {
            userDstTimeResult = unwrapValue(result.getResult("user/get_dst_time")!!)!! as List<UserDstResponse>
        } catch (e: ApiException) {
            // no DST rules are passed on when the request fails
        }
        // These entries are read with get and the explicit keys. Both user and resource flags use
        // "core/update_data_flags", so lookup by command name could not tell them apart.
        val userItemResult = unwrapValue(result.get("batch_key_users_data_flags")!!)!! as List<Nothing>
        val resourceItemResult =
            unwrapValue(result.get("batch_key_resources_data_flags")!!)!! as List<ResourceData>

        // If the keys entry is missing, getResult gives null and the safe cast keeps null; the
        // `?:` at construction turns that into an empty list. Any exception also gives an empty
        // list.
        val keysResult: List<Nothing>? =
            if (!isScrambleKeyEnabled) {
                try {
                    result.getResult("user/get_keys")?.let { unwrapValue(it) } as? List<Nothing>
                } catch (e: Exception) {
                    emptyList()
                }
            } else
                emptyList()

        // Templates from every resource are pooled. bindReportTemplates then executes a second
        // batch, so login makes two round trips.
        val allTemplates = resourceItemResult.flatMap { it.reportTemplates.orEmpty() }
        val reportTemplateListResult = bindReportTemplates(allTemplates, sid)
        val allDrivers = resourceItemResult.flatMap { it.drivers.orEmpty() }

        // The locale becomes a (dateTimeFormate, firstWeekDay) pair, and each DST rule becomes a
        // (dstFrom, dstTo) pair.
        return DataToUpdatePostLogin(
            Pair(userLocaleResult.dateTimeFormate, userLocaleResult.firstWeekDay),
            userDstTimeResult.map { it.dstFrom to it.dstTo },
            userItemResult,
            resourceItemResult,
            reportTemplateListResult,
            allDrivers,
            keysResult ?: emptyList()
        )
    }

    override fun updateMonitoring(
        itemId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        monitoringUnits: List<Long>,
        monitoringMode: MonitoringMode,
        sid: String,
        hideDeletedObjectsEnabled: Boolean
    ): Map<CounterType, List<Any>> {
        val gson = Gson()
        val batch = BatchRequest()

        // Named arguments pass only the unit lists. The group parameters are left to
        // changeDataFlags's defaults.
        itemApi.changeDataFlags(batch, addUnits, removeUnits, url = urlHelper.getUrl(), gson = gson)

        if (addUnits.isNotEmpty()) {
            eventsApi.addItems(batch, addUnits.toLongArray(), !hideDeletedObjectsEnabled)
        }
        if (removeUnits.isNotEmpty()) {
            eventsApi.removeItems(batch, removeUnits.toLongArray())
        }
        addMonitoringMode(batch, itemId, monitoringMode, gson)
        // The selected unit list is stored under "m_monu" only in MANUAL or ALL mode.
        if (monitoringMode == MonitoringMode.MANUAL || monitoringMode == MonitoringMode.ALL) {
            addMonitoringUnits(batch, itemId, monitoringUnits, gson)
        }

        val result = unwrapResult(batchApi.execute(urlHelper.getUrl(), batch, sid))
        return (unwrapValue(result.getResult("core/update_data_flags")!!)!! as Map<CounterType, List<Any>>)
            .mapValues { (type, items) ->
                when (type) {
                    CounterType.AVL_UNIT       -> mapFlags(items)
                    CounterType.AVL_UNIT_GROUP -> mapGroups(items)
                    else                       -> throw IllegalArgumentException("Invalid ItemType = $type")
                }
            }
    }

    /**
     * Template ids are grouped per resource in a sorted map, and one detail request is fetched per
     * resource. Results are matched back by position, since the map and the batch both iterate
     * keys in ascending order. Example: templates (res 7, id 1), (res 3, id 2) and (res 7, id 5)
     * give {3:[2], 7:[1,5]}. Result 0 belongs to resource 3 and result 1 to resource 7.
     */
    override fun bindReportTemplates(templates: List<ReportTemplateData>, sid: String): List<ReportTemplateData> {
        val resourceIds: List<Long> = templates.distinctBy { it.resourceId }.map { it.resourceId }.distinct()
        val detailTemplateIdsByResourceId: SortedMap<Long, List<Long>> =
            resourceIds.associateWithTo(sortedMapOf()) { resourceId ->
                templates.filter { it.resourceId == resourceId }.map { it.id }
            }
        val reportTemplateDetailsList: List<List<ReportTemplateDetailsData>> =
            fetchReportData(detailTemplateIdsByResourceId, sid)
        // This requires the batch to return exactly one entry per resource, in queue order. Fewer
        // entries make the index lookup throw.
        val reportTemplateDetailsByResourceId: Map<Long, List<ReportTemplateDetailsData>> =
            detailTemplateIdsByResourceId.keys.mapIndexed { idx, resourceId ->
                resourceId to reportTemplateDetailsList[idx]
            }.toMap()

        // Each input template is mutated in place. Its bindings are set to those of the detail
        // with the same id, or null when none matches. The same list is returned.
        templates.forEach { template ->
            template.bindings =
                reportTemplateDetailsByResourceId[template.resourceId]?.firstOrNull { it.id == template.id }?.bindings
        }

        return templates
    }

    private fun fetchReportData(
        resourceDetailTemplateIds: SortedMap<Long, List<Long>>,
        sid: String
    ): List<List<ReportTemplateDetailsData>> {
        val batch = BatchRequest()
        // One "report/get_report_data" call is queued per resource. itemId is the resource, col
        // holds its template ids and flags is 1.
        for (resourceDetailTemplate in resourceDetailTemplateIds) {
            val col = JsonArray()
            for (templateId in resourceDetailTemplate.value) {
                col.add(templateId)
            }
            val params = JsonObject()
            params.addProperty("itemId", resourceDetailTemplate.key)
            params.add("col", col)
            params.addProperty("flags", 1)
            batch.add("report/get_report_data", params, ReportTemplateDetailsParser(Gson()))
        }

        // Entry values are taken in batch order and cast unchecked to lists of template details.
        return unwrapResult(batchApi.execute(urlHelper.getUrl(), batch, sid)).results
            ?.map { result ->
                result.value
            } as List<List<ReportTemplateDetailsData>>
    }

    private fun addKeys(batch: BatchRequest, gson: Gson): BatchRequest =
        batch.apply {
            // The keys request has no parameters.
            request("user/get_keys", HashMap(), EventGroup(gson))
        }

    /**
     * The window runs from day 1 to day 365 of the current year. Calendar keeps the current year
     * and time of day, so only the day changes. Both bounds are converted from milliseconds to
     * Unix seconds.
     */
    private fun addDstTime(batch: BatchRequest, userId: Long, tzOffset: Int, gson: Gson): BatchRequest {
        val data = Calendar.getInstance()
        data.set(Calendar.DAY_OF_YEAR, 1)
        val startTime = data.time.time / 1000
        data.set(Calendar.DAY_OF_YEAR, 365)
        val endTime = data.time.time / 1000

        return batch.apply {
            request(
                "user/get_dst_time",
                hashMapOf(
                    "userId" to JsonPrimitive(userId),
                    "timeFrom" to JsonPrimitive(startTime),
                    "timeTo" to JsonPrimitive(endTime)
                ), DstRulesParser(gson)
            )
        }
    }

    private fun addLocale(batch: BatchRequest, userId: Long, gson: Gson): BatchRequest {
        return batch.apply {
            request("user/get_locale", hashMapOf("userId" to JsonPrimitive(userId)), UserLocaleParser(gson))
        }
    }

    private fun addRenderLocale(batch: BatchRequest, tzOffset: Int, density: Int, flags: Int, gson: Gson): BatchRequest {
        // The language comes from the JVM default locale, not from the user's server-side locale.
        val lang = Locale.getDefault().language

        return batch.apply {
            val parameters = hashMapOf(
                "tzOffset" to JsonPrimitive(tzOffset),
                "language" to JsonPrimitive(lang)
            )
            // Flags and density are sent only when non-zero, so 0 leaves the server to choose.
            if (flags != 0) {
                parameters.put("flags", JsonPrimitive(flags))
            }
            if (density != 0) {
                parameters.put("density", JsonPrimitive(density))
            }

            request(
                "render/set_locale",
                parameters,
                ErrorAwareJsonParser(gson)
            )
        }
    }

    private fun addSessionProperty(batch: BatchRequest, gson: Gson): BatchRequest {
        return batch.apply {
            // The session property value is sent as the string "1", not as a number.
            request("core/set_session_property", hashMapOf(
                "prop_name" to JsonPrimitive("skip_nonactive_items"),
                "prop_value" to JsonPrimitive("1")
            ), ErrorAwareJsonParser(gson))
        }
    }

    private fun addUserFlags(batch: BatchRequest, userId: Long): BatchRequest {
        // The spec selects one item by id through type "col" with data [userId], uses max_items -1
        // and mode 0, and applies DataFlags.userFlags().
        val spec = JsonObject()
        spec.addProperty("type", "col")
        spec.addProperty("max_items", -1)
        spec.add("data", JsonArray().apply { add(userId) })
        spec.addProperty("mode", 0)
        spec.addProperty("flags", DataFlags.userFlags())

        val params = JsonObject()
        params.add("spec", JsonArray().apply { add(spec) })

        batch.add(
            "core/update_data_flags", "batch_key_users_data_flags",
            params, TimelineController(Gson())
        )
        return batch
    }

    private fun addResourceFlags(batch: BatchRequest, accId: Long): BatchRequest {
        // Resources are selected by type "avl_resource" rather than by id, with mode 1. The parser
        // receives accId.
        val resourceSpec = JsonObject()
        resourceSpec.addProperty("type", "type")
        resourceSpec.addProperty("max_items", -1)
        resourceSpec.addProperty("data", "avl_resource")
        resourceSpec.addProperty("mode", 1)
        resourceSpec.addProperty("flags", DataFlags.resourceFlags())

        val params = JsonObject()
        params.add("spec", JsonArray().apply { add(resourceSpec) })

        batch.add(
            "core/update_data_flags", "batch_key_resources_data_flags",
            params, ResourceDataParser(Gson(), accId)
        )
        return batch
    }

    private fun addUnitTrailers(batch: BatchRequest, unitId: Long): BatchRequest {
        return batch.apply {
            // Trailers are requested for a single unit id, and the result is parsed by
            // UnitTrailersParser.
            request(
                "resource/get_unit_trailers", hashMapOf("unitId" to JsonPrimitive(unitId)), UnitTrailersParser(
                    Gson()
                )
            )
        }
    }

    /**
     * The unit id list is stored on the user item as a JSON array string, such as "[12,34]".
     */
    private fun addMonitoringUnits(batch: BatchRequest, userId: Long, monitoringUnits: List<Long>, gson: Gson) =
        itemApi.queueCustomPropertyUpdate(batch, userId, "m_monu", gson.toJson(monitoringUnits), gson)

    private fun addMonitoringGroups(
        batch: BatchRequest,
        userId: Long,
        monitoringGroups: Map<Long, List<Long>>,
        mm2Online: Boolean,
        gson: Gson
    ) =
        itemApi.queueCustomPropertyUpdate(batch, userId, if (mm2Online) "mongr" else "m_mongr", gson.toJson(monitoringGroups), gson)

    private fun addMonitoringMode(batch: BatchRequest, userId: Long, monitoringMode: MonitoringMode, gson: Gson) =
        itemApi.queueCustomPropertyUpdate(batch, userId, "m_mm2", monitoringMode.mode.toString(), gson)

    companion object

}

/*
 * Builds JSON request bodies for item, message, sensor, custom-property and data-flag calls, then
 * sends them to urlHelper.baseUrl() with the caller's session id. Each call goes either straight
 * through the item API or, grouped, as a BatchRequest run by the batch API. Every response passes
 * through the inherited unwrapResult before NotificationMapper or AppModule turns it into
 * app-level data. The private add and request helpers append entries to a caller-owned
 * BatchRequest and return that same instance, so a batch is built in steps, executed once, and its
 * entries are read back by method name with getResult. The counter methods share one spec layout
 * of "col" type, max_items -1, an id list, a mode and flags, and they restore unit ids by list
 * position.
 */
package app.unit.remote

import app.remote.ErrorAwareJsonParser
import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import app.remote.BravaroResultMapper
import app.remote2.RemoteApi
import app.units2.UnitStateList
import app.units2.UserSession
import app.units2.RemoteApi as BravaroApi
import app.bravaro.parse.ItemsByClassParser
import batch.BatchApi
import batch.BatchRequest
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.UnitIconData
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.remote.item.ItemEventsResponse
import com.jalberix.bravaro.remote.model.Item
import com.jalberix.bravaro.remote.model.Position
import com.jalberix.bravaro.remote.model.Sensor
import events.EventsApi
import flags.GeoFenceFlags
import flags.ItemDataFlags
import flags.ItemFlags
import flags.MessageFlagSet
import flags.MessageFlags
import items.CounterType
import app.api.ApiException2
import network.UrlHelper

/**
 * Remote repository for units, groups and resources, built on item API calls and batched requests.
 */
class UnitRemoteRepository(
    private val itemApi: RemoteApi,
    private val eventsApi: EventsApi,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : BravaroResultMapper(), BravaroApi {

    /**
     * Appends one core/update_data_flags entry whose spec comes from ItemDataFlags.buildSpec over
     * the four id lists and which is parsed by ItemsByClassParser. It only mutates and returns the
     * given batch, so the caller must still execute it and read the entry back under
     * Methods.UPDATE_DATA_FLAGS.
     */
    private fun requestUpdateDataFlags(
        batchRequest: BatchRequest,
        unitsId: List<Long>?,
        resourceIdsFromSettings: List<Long>?,
        orgIds: List<Long>?,
        staticGroup: List<Long>?,
        gson: Gson
    ): BatchRequest {
        val spec = ItemDataFlags.buildSpec(unitsId, resourceIdsFromSettings, orgIds, staticGroup)
        val params = JsonObject().apply {
            add("spec", spec)
        }
        batchRequest.add(
            Methods.UPDATE_DATA_FLAGS,
            params,
            ItemsByClassParser(gson, urlHelper.baseUrl())
        )
        return batchRequest
    }

    /**
     * Default list request for getUnits and getGroups: base, image and custom-property flags ORed
     * together, force 1, range 0..0 and no id filter. With no id filter, buildItemsRequestBody
     * matches every sys_name against "*".
     */
    private fun buildItemsRequest(itemsType: CounterType): JsonObject {
        val flags = ItemFlags.BASE.flag() or ItemFlags.IMAGE.flag()
        val specFlags = flags or ItemFlags.CUSTOM_PROPERTIES.flag()
        return buildItemsRequestBody(itemsType, 1, specFlags, 0, 0, null)
    }

    /**
     * Shared search body where required becomes "force" and fields becomes "flags". Results are
     * always sorted by sys_name. With idFilter null the spec matches sys_name against "*"; with an
     * id it matches sys_id against that id's decimal text, e.g. idFilter 42 gives propName
     * "sys_id" and propValueMask "42".
     */
    private fun buildItemsRequestBody(
        itemsType: CounterType,
        required: Int,
        fields: Long,
        from: Int,
        to: Int,
        idFilter: Long?
    ): JsonObject {
        val spec = JsonObject().apply {
            addProperty("itemsType", itemsType.type())
            addProperty("sortType", "sys_name")
            addProperty("propName", if (idFilter != null) "sys_id" else "sys_name")
            addProperty("propValueMask", idFilter?.toString() ?: "*")
        }
        return JsonObject().apply {
            addProperty("flags", fields)
            addProperty("force", required)
            addProperty("from", from)
            addProperty("to", to)
            add("spec", spec)
        }
    }

    /**
     * Searches AVL_RESOURCE items by their notifications property with mask "*", asking for
     * GeoFenceFlags BASE and NOTIFICATIONS together; force and the 0..0 range are fixed.
     */
    private fun buildNotificationsRequest(): JsonObject {
        val spec = JsonObject().apply {
            addProperty("itemsType", CounterType.AVL_RESOURCE.type())
            addProperty("propType", "propitemname")
            addProperty("sortType", "notifications")
            addProperty("propName", "notifications")
            addProperty("propValueMask", "*")
        }

        val flags = GeoFenceFlags.BASE.flag() or GeoFenceFlags.NOTIFICATIONS.flag()
        return JsonObject().apply {
            addProperty("flags", flags)
            addProperty("force", 1)
            addProperty("from", 0)
            addProperty("to", 0)
            add("spec", spec)
        }
    }

    /**
     * Same outer shape as buildItemsRequestBody, but the spec filters on the whvm property with
     * the mask "!null" and sends an empty sortType; getAccessibleUnits is its only caller.
     */
    private fun buildWhvmItemsRequest(
        itemsType: CounterType,
        force: Int,
        flags: Long,
        from: Int,
        to: Int
    ): JsonObject {
        val spec = JsonObject().apply {
            addProperty("itemsType", itemsType.type())
            addProperty("sortType", "")
            addProperty("propName", "whvm")
            addProperty("propValueMask", "!null")
        }

        return JsonObject().apply {
            addProperty("flags", flags)
            addProperty("force", force)
            addProperty("from", from)
            addProperty("to", to)
            add("spec", spec)
        }
    }

    /**
     * Only BASE flags are requested, with the range running from 0 to Int.MAX_VALUE and no id
     * filter, before the list goes to NotificationMapper.toResources.
     */
    override fun getResources(sid: String): List<ResourceData> {
        val body = buildItemsRequestBody(
            CounterType.AVL_RESOURCE,
            1,
            ItemFlags.BASE.flag(),
            0,
            Int.MAX_VALUE,
            null
        )
        val response = itemApi.loadItems(urlHelper.baseUrl(), body.toString(), sid)
        return NotificationMapper.toResources(unwrapResult(response))
    }

    /**
     * Sends a one-element spec array to the data-flags endpoint. When unitIds is null or empty the
     * spec object stays empty but is still sent. detailed only switches mode between 1 and 2; both
     * branches send MESSAGE_PARAMS as flags.
     */
    override fun fetchUnitCounters(
        unitIds: List<Long>?,
        detailed: Boolean,
        sid: String
    ): Map<CounterType, List<*>> {
        val spec = JsonObject().apply {
            if (!unitIds.isNullOrEmpty()) {
                addProperty("type", "col")
                addProperty("max_items", -1)
                val ids = JsonArray().apply {
                    unitIds.forEach { add(it) }
                }
                add("data", ids)
                if (detailed) {
                    addProperty("mode", 1)
                    addProperty("flags", MessageFlagSet.MESSAGE_PARAMS.flag())
                } else {
                    addProperty("mode", 2)
                    addProperty("flags", MessageFlagSet.MESSAGE_PARAMS.flag())
                }
            }
        }

        val params = JsonObject().apply {
            val array = JsonArray().apply { add(spec) }
            add("spec", array)
        }
        val response = itemApi.getDataFlagsUpdates(urlHelper.baseUrl(), params.toString(), sid)
        // Each AVL_UNIT item is then given the id at the same index in unitIds, overwriting any id
        // it had, so this relies on the response listing units in request order.
        val counters: Map<CounterType, List<*>> = unwrapResult(response)
        (counters[CounterType.AVL_UNIT] as? List<Item>)?.forEachIndexed { index, unit ->
            unit.setId(unitIds?.get(index))
        }

        return NotificationMapper.toDataMap(counters)
    }

    /**
     * Loads the messages of one item between timeFrom and timeTo, with flags and flagsMask both
     * set to ALL_MESSAGES, and passes loadLocations and loadCount through unchanged.
     */
    override fun loadMessages(
        sid: String,
        itemId: Long,
        timeFrom: Long,
        timeTo: Long,
        loadLocations: Boolean,
        loadCount: Long
    ): List<PositionData> {
        val params = JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("timeFrom", timeFrom)
            addProperty("timeTo", timeTo)
            val flags = MessageFlags.ALL_MESSAGES.flag()
            addProperty("flagsMask", flags)
            addProperty("flags", flags)
            addProperty("loadLocations", loadLocations)
            addProperty("loadCount", loadCount)
        }

        val response = itemApi.loadPositions(urlHelper.baseUrl(), params.toString(), sid)
        val positions: List<Position> = unwrapResult(response)
        // The !! turns any position that toPosition maps to null into a NullPointerException, so a
        // single unmappable entry makes the whole call fail.
        return positions.map { NotificationMapper.toPosition(it)!! }
    }

    /**
     * Runs one get_video_settings entry per unit id in a single batch and pairs each result with
     * unitIds by position. A result that fails to unwrap or cast is printed and skipped, so the
     * returned map lacks that unit. An empty array sends an empty batch and returns an empty map.
     */
    override fun getMessageStats(unitIds: LongArray, sid: String): Map<Long, List<Triple<Int?, Int, String>>> {
        val batchRequest = buildVideoSettingsBatch(unitIds)
        val response = batchApi.execute(urlHelper.baseUrl(), batchRequest, sid)
        val batchResponse = unwrapResult(response)

        val settingsMap = mutableMapOf<Long, List<Triple<Int?, Int, String>>>()
        // The unit index advances with every result, so a failed one leaves only its own unit out.
        var index = 0
        batchResponse.results?.forEach { result ->
            try {
                val unitId = unitIds[index++]
                // Each entry is produced by ChannelSettingsParser, so the payload is a list of
                // channel, flags and name triples; the cast is unchecked.
                val settings = unwrapResult(result)!! as List<Triple<Int?, Int, String>>
                settingsMap[unitId] = settings
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return settingsMap
    }

    /**
     * The item id goes out as a one-element JSON array, e.g. 42 becomes [42], under filterType
     * "id", and the unwrapped response is returned as a String.
     */
    override fun getToken(itemId: Long, sid: String): String {
        val params = JsonObject().apply {
            addProperty("filterType", "id")
            add("filterValue", Gson().toJsonTree(listOf(itemId).toTypedArray()))
        }
        val response = itemApi.getHwTypes(urlHelper.baseUrl(), params.toString(), sid)
        return unwrapResult(response)
    }

    override fun loadAllSensors(itemId: Long, sid: String, idFilter: Long?): List<SensorData> {
        // SENSORS is widened to Long before it is ORed with BASE so that both flags fit the Long
        // fields parameter of buildItemsRequestBody.
        val flags = GeoFenceFlags.SENSORS.flag().toLong() or ItemFlags.BASE.flag()
        val body = buildItemsRequestBody(
            CounterType.AVL_UNIT,
            required = 1,
            fields = flags,
            from = 0,
            to = 0,
            idFilter = idFilter
        )
        val response = itemApi.getUnitSensors(itemId, urlHelper.baseUrl(), body.toString(), sid)
        val sensors: List<Sensor> = unwrapResult(response)
        // Each sensor is mapped with its own unit id, or 0L when getUnitId returns null.
        return sensors.map { sensor -> NotificationMapper.toSensor(sensor, sensor.getUnitId() ?: 0L) }
    }

    /**
     * Stores mode.getMode() in the M_MM2 custom property of the item; the unwrapped result is
     * discarded.
     */
    override fun setMonitoringMode(mode: MonitoringMode, itemId: Long, sid: String) {
        val params = JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("name", PropertyValues.M_MM2)
            addProperty("value", mode.getMode())
        }
        val response = itemApi.updateCustomProperty(urlHelper.baseUrl(), params.toString(), sid)
        unwrapResult(response)
    }


    /**
     * Sends one JSON object per settings entry, in list order, as the item's video settings.
     */
    override fun setZones(sid: String, itemId: Long, settings: List<Triple<Int?, Int, String>>) {
        var childs = 0

        val setList = JsonArray().apply {
            settings.forEachIndexed { index, triple ->
                var set = JsonObject()
                // A blank name still adds an object, only an empty one, so array positions keep
                // matching the positions in settings.
                if (!triple.third.isBlank()) {
                    with(set) {
                        addProperty("channel", triple.first)
                        addProperty("flags", triple.second)
                        addProperty("name", triple.third)
                    }
                    if ((triple.second and 1) != 0) childs = setBit(childs, index)
                }
                add(set)
            }
        }

        val params = JsonObject().apply {
            addProperty("itemId", itemId)
            add("settings", setList)
        }
        val response = itemApi.updateVideoSettings(urlHelper.baseUrl(), params.toString(), sid)
        unwrapResult(response)
    }

    /**
     * Writes an empty string to the mon_units_update_m custom property of the item; nothing else
     * is sent.
     */
    override fun deleteUnit(itemId: Long, sid: String) {
        val params = JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("name", "mon_units_update_m")
            addProperty("value", "")
        }

        val response = itemApi.updateCustomProperty(urlHelper.baseUrl(), params.toString(), sid)
        unwrapResult(response)
    }

    /**
     * Fetches every unit with the default flags from buildItemsRequest and maps them with
     * NotificationMapper.toUnits.
     */
    override fun getUnits(sid: String): List<UnitData> {
        val params = buildItemsRequest(CounterType.AVL_UNIT)
        val response = itemApi.fetchItems(urlHelper.baseUrl(), params.toString(), sid)
        return NotificationMapper.toUnits(unwrapResult(response))
    }

    /**
     * Loads profile types with an empty lang value.
     */
    override fun getProfileTypes(sid: String): List<ProfileTypeLibraryItemData> {
        val params = JsonObject().apply {
            addProperty("lang", "")
        }

        val items = try {
            val response = itemApi.loadProfileTypes(urlHelper.baseUrl(), params.toString(), sid)
            unwrapResult(response)
        } catch (e: ApiException2) {
            // Only ApiException2 with code 2 is treated as no data and becomes an empty list; any
            // other code is rethrown, e.g. code 4 reaches the caller.
            if (e.code == 2) emptyList() else throw e
        }

        return NotificationMapper.toProfileTypes(items)
    }

    /**
     * Sends a one-entry batch for the icon library whose inline parser returns the error from
     * ErrorParser when there is one. Otherwise it deserializes the element through a TypeToken so
     * that Gson keeps the List<UnitIconData> element type.
     */
    override fun getUnitIcons(sid: String): List<UnitIconData> {
        val batchRequest = BatchRequest()
        batchRequest.add(Methods.ICON_LIBRARY, JsonObject(), object : JsonResponseParser<List<UnitIconData>>() {
            override fun parse(element: JsonElement?): Result<List<UnitIconData>> = ErrorParser.parseError(element)?.let { Result(it) }
                ?: Result(gson.fromJson<List<UnitIconData>>(element, object : TypeToken<List<UnitIconData>>() {}.type))
        })
        // The outer batch result is unwrapped first, then the ICON_LIBRARY entry is looked up by
        // method name and unwrapped in turn.
        val result = unwrapResult(batchApi.execute(urlHelper.baseUrl(), batchRequest, sid)).getResult(Methods.ICON_LIBRARY)
        @Suppress("UNCHECKED_CAST")
        return unwrapResult(result as Result<List<UnitIconData>>)
    }

    /**
     * Requests the notification templates of the item with the fixed resource and notifications
     * spec and maps the result with NotificationMapper.toNotifications.
     */
    override fun getNotifications(itemId: Long, sid: String): List<NotificationData> {
        val params = buildNotificationsRequest()
        val response = itemApi.getNotificationTemplates(itemId, urlHelper.baseUrl(), params.toString(), sid)
        return NotificationMapper.toNotifications(unwrapResult(response))
    }

    /**
     * Adds a batch entry only for each non-null argument, so one batch holds up to three updates.
     * When all three are null, an empty batch is still executed.
     */
    override fun updateUnitProperty(
        itemId: Long,
        name: String?,
        imagePath: String?,
        rotate: Boolean?,
        sid: String
    ) {
        val batchRequest = BatchRequest()

        if (name != null) {
            val nameParams = JsonObject().apply {
                addProperty("itemId", itemId)
                addProperty("name", name)
            }

            batchRequest.add(Methods.UPDATE_NAME, nameParams, ErrorAwareJsonParser(Gson()))
        }

        if (imagePath != null) {
            val imageParams = JsonObject().apply {
                addProperty("itemId", itemId)
                // libId is always sent as 0 together with the new image path.
                addProperty("libId", 0)
                addProperty("path", imagePath)
            }

            batchRequest.add(Methods.UPDATE_IMAGE, imageParams, ErrorAwareJsonParser(Gson()))
        }

        if (rotate != null) {
            // rotate is stored under img_rot as 1 for true and 0 for false.
            val rotateValue = if (rotate) 1 else 0
            val rotateParams = JsonObject().apply {
                addProperty("itemId", itemId)
                addProperty("name", PropertyValues.IMG_ROT)
                addProperty("value", rotateValue)
            }

            batchRequest.add(Methods.UPDATE_CUSTOM_PROPERTY, rotateParams, ErrorAwareJsonParser(Gson()))
        }

        val response = batchApi.execute(urlHelper.baseUrl(), batchRequest, sid)
        val batchResponse = unwrapResult(response)

        // Each method name is added at most once above, so looking results up by name is
        // unambiguous. A null result means that update was not requested, and it is skipped.
        val updateNameResponse = batchResponse.getResult(Methods.UPDATE_NAME)
        if (updateNameResponse != null) unwrapResult(updateNameResponse)

        val updateImageResponse = batchResponse.getResult(Methods.UPDATE_IMAGE)
        if (updateImageResponse != null) unwrapResult(updateImageResponse)

        val rotateResponse = batchResponse.getResult(Methods.UPDATE_CUSTOM_PROPERTY)
        if (rotateResponse != null) unwrapResult(rotateResponse)
    }

    /**
     * Requests units with ALL_FIELDS through the whvm-filtered spec and range 0..0.
     */
    override fun getAccessibleUnits(sid: String): List<UnitData> {
        val body = buildWhvmItemsRequest(
            CounterType.AVL_UNIT, 1, ItemFlags.ALL_FIELDS.flag(), 0, 0
        )
        val response = itemApi.fetchItems(urlHelper.baseUrl(), body.toString(), sid)
        return NotificationMapper.toUnits(unwrapResult(response))
    }

    /**
     * Stores param verbatim in the ZNSVLIST custom property of the item.
     */
    override fun updateSensor(itemId: Long, param: String, sid: String) {
        val params = JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("name", PropertyValues.ZNSVLIST)
            addProperty("value", param)
        }

        val response = itemApi.updateCustomProperty(urlHelper.baseUrl(), params.toString(), sid)
        unwrapResult(response)
    }

    override fun detachUnits(unitsIdsList: List<Long>, groupId: Long, sid: String) {
        // Gson serializes the list to JSON text, e.g. [1,2], which is sent as a string value under
        // M_MONU on the group item rather than as a nested array.
        val ids = Gson().toJson(unitsIdsList)
        val params = JsonObject().apply {
            addProperty("itemId", groupId)
            addProperty("name", PropertyValues.M_MONU)
            addProperty("value", ids)
        }
        val response = itemApi.updateCustomProperty(urlHelper.baseUrl(), params.toString(), sid)
        unwrapResult(response)
    }

    override fun setUnitSharing(unitsIdsList: Map<Long, List<Long>>, groupId: Long, sid: String) {
        // Gson writes Long map keys as strings, so {5=[1,2]} becomes {"5":[1,2]}, stored as text
        // under M_MONGR.
        val monuId = Gson().toJson(unitsIdsList)
        val params = JsonObject().apply {
            addProperty("itemId", groupId)
            addProperty("name", PropertyValues.M_MONGR)
            addProperty("value", monuId)
        }
        val response = itemApi.updateCustomProperty(urlHelper.baseUrl(), params.toString(), sid)
        unwrapResult(response)
    }

    /**
     * Queues two property writes on the group in one batch, the unit ids under M_MONU and then "0"
     * under M_MM. Only the outer batch result is unwrapped; the entries are not read back.
     */
    override fun assignUnits(groupId: Long, monitoringUnits: List<Long>, sid: String) {
        val batchRequest = BatchRequest()
        val gson = Gson()
        addMonitoringUnits(batchRequest, groupId, monitoringUnits.toList(), false, gson)
        addMonitoringMode(batchRequest, groupId, false, gson)
        val response = batchApi.execute(urlHelper.baseUrl(), batchRequest, sid)
        unwrapResult(response)
    }

    override fun getGroups(sid: String): List<GroupData> {
        val params = buildItemsRequest(CounterType.AVL_UNIT_GROUP)
        val response = itemApi.searchItems(urlHelper.baseUrl(), params.toString(), sid)
        return NotificationMapper.toGroups(unwrapResult(response))
    }

    /**
     * Asks checkUpdates for unit states in the given language and measure, with detalization fixed
     * at 35, and converts the result with AppModule.map.
     */
    override fun fetchUnitStates(lang: String, measure: Int, sid: String): app.units2.UnitStateList {
        val params = JsonObject().apply {
            addProperty("lang", lang)
            addProperty("measure", measure)
            addProperty("detalization", 35)
        }

        val response = itemApi.checkUpdates(urlHelper.baseUrl(), params.toString(), sid)
        return AppModule.map(unwrapResult(response))
    }

    /**
     * Batches unit state events with a mode-1 data-flags request for the same ids. Only the
     * data-flags entry is read back, and the !! calls throw when it or its payload is missing.
     */
    override fun fetchCountersForUnits(
        unitIds: List<Long>,
        extended: Boolean,
        sid: String
    ): Map<CounterType, List<*>> {
        val unitIdSet: Set<Long> = unitIds.toSet()
        val batchRequest = BatchRequest()
        val gson = Gson()

        // The third argument is the inverse of extended.
        eventsApi.addUnitsStateEvents(batchRequest, unitIdSet, !extended)
        addUnitsDataFlags(batchRequest, unitIds, gson)

        val response = batchApi.execute(urlHelper.baseUrl(), batchRequest, sid)
        val batchResponse = unwrapResult(response)

        val flagsResult = batchResponse.getResult(Methods.UPDATE_DATA_FLAGS)!!
        val flagsPayload = unwrapResult(flagsResult)!!
        val counterMap = flagsPayload as Map<CounterType, List<Item>>

        // Unlike fetchUnitCounters, only items without an id get the id at the same index in
        // unitIds.
        counterMap[CounterType.AVL_UNIT]?.forEachIndexed { index, item ->
            if (item.getId() == null) item.setId(unitIds[index])
        }

        return NotificationMapper.toDataMap(counterMap)
    }

    /**
     * Returns an empty map without any request when resourceIds is null or empty.
     */
    override fun fetchCounters(
        groupId: Long,
        resourceIds: List<Long>?,
        monitoringUnits: List<Long>,
        sid: String,
        extendedReq: Boolean
    ): Map<CounterType, List<*>> {
        if (resourceIds.isNullOrEmpty()) {
            return mapOf()
        }

        // toMutableSet keeps insertion order and drops duplicates, e.g. monitoring [1,2] and
        // resources [2,3] give [1,2,3].
        val units = monitoringUnits.toMutableSet()
        units.addAll(resourceIds)

        val gson = Gson()
        val batchRequest = BatchRequest()

        // Batch order is: write the merged ids to M_MONU, request data flags, add unit events,
        // then clear MON_UNITS_UPDATE_M on the group.
        addMonitoringUnits(batchRequest, groupId, units.toList(), monUpdateModeOn = false, gson)
        val orgIds = emptyList<Long>()
        // Positionally, resourceIds fills unitsId and the empty orgIds list fills
        // resourceIdsFromSettings, while the last two spec lists are null.
        requestUpdateDataFlags(batchRequest, resourceIds, orgIds, null, null, gson)
        eventsApi.addUnitsEvents(batchRequest, resourceIds.toSet(), !extendedReq)
        addMonUnitsUpdate(batchRequest, groupId, gson)

        val response = batchApi.execute(urlHelper.baseUrl(), batchRequest, sid)
        val batchResponse = unwrapResult(response)

        // Only the data-flags entry is read back; the property writes and events in the same batch
        // are not checked.
        val flagsResult = batchResponse.getResult(Methods.UPDATE_DATA_FLAGS)!!
        val flagsPayload = unwrapResult(flagsResult)!!

        return NotificationMapper.toDataMap(flagsPayload as Map<CounterType, List<*>>)
    }

    /**
     * Same flow as fetchUnitCounters, except that both modes send ItemDataFlags.monitoringFlags()
     * as flags and the item ids are taken from resourceIds.
     */
    override fun fetchCountersByGroup(
        resourceIds: List<Long>?,
        extended: Boolean,
        sid: String
    ): Map<CounterType, List<*>> {
        val spec = JsonObject().apply {
            if (!resourceIds.isNullOrEmpty()) {
                addProperty("type", "col")
                addProperty("max_items", -1)
                val ids = JsonArray().apply {
                    resourceIds.forEach { add(it) }
                }
                add("data", ids)
                if (extended) {
                    addProperty("mode", 1)
                    addProperty("flags", ItemDataFlags.monitoringFlags())
                } else {
                    addProperty("mode", 2)
                    addProperty("flags", ItemDataFlags.monitoringFlags())
                }
            }
        }

        val params = JsonObject().apply {
            val array = JsonArray().apply { add(spec) }
            add("spec", array)
        }
        val response = itemApi.getDataFlagsUpdates(urlHelper.baseUrl(), params.toString(), sid)
        val counters: Map<CounterType, List<*>> = unwrapResult(response)
        (counters[CounterType.AVL_UNIT] as? List<Item>)?.forEachIndexed { index, unit ->
            unit.setId(resourceIds?.get(index))
        }

        return NotificationMapper.toDataMap(counters)
    }

    /**
     * First sends a batch of resource and unit events, whose result is unwrapped and otherwise
     * dropped; if both lists are empty, that batch is empty but still executed. Data flags follow
     * in separate batches.
     */
    override fun fetchCountersForIds(
        resourceIds: List<Long>?,
        id: List<Long>?,
        idNotifications: List<Long>?,
        zoneGroups: List<Long>?,
        sid: String,
        extended: Boolean
    ): Map<CounterType, List<*>> {
        val gson = Gson()
        val batchRequest = BatchRequest()

        if (!id.isNullOrEmpty()) {
            eventsApi.addResourcesEvents(batchRequest, id.toSet())
        }

        if (!resourceIds.isNullOrEmpty()) {
            eventsApi.addUnitsEvents(batchRequest, resourceIds.toSet(), !extended)
        }

        unwrapResult(
            batchApi.execute(urlHelper.baseUrl(), batchRequest, sid)
        )

        val fetchedFlags = mutableMapOf<CounterType, List<*>>()

        // A null list counts as size 0, so it takes the single-request path together with id,
        // idNotifications and zoneGroups.
        if ((resourceIds?.size ?: 0) < 200) {
            val flagsRequest = BatchRequest()
            requestUpdateDataFlags(
                flagsRequest,
                resourceIds,
                resourceIdsFromSettings = id,
                orgIds = idNotifications,
                staticGroup = zoneGroups,
                gson = gson
            )
            val flagsResult = unwrapResult(batchApi.execute(urlHelper.baseUrl(), flagsRequest, sid))
                .getResult(Methods.UPDATE_DATA_FLAGS)!!
            val response = unwrapResult(flagsResult)!!
            fetchedFlags.putAll(response as Map<CounterType, List<*>>)
        } else {
            // Large unit lists are requested in chunks of 200.
            val chunks = resourceIds?.chunked(200) ?: emptyList()

            // The non-unit lists get their own request only when at least one of them is
            // non-empty.
            if (
                !id.isNullOrEmpty() ||
                !idNotifications.isNullOrEmpty() ||
                !zoneGroups.isNullOrEmpty()
            ) {
                val batchResponse = BatchRequest()

                requestUpdateDataFlags(
                    batchResponse,
                    unitsId = null,
                    resourceIdsFromSettings = id,
                    orgIds = idNotifications,
                    staticGroup = zoneGroups,
                    gson = gson
                )
                val response = unwrapResult(batchApi.execute(urlHelper.baseUrl(), batchResponse, sid))
                val flagsResult = response.getResult(Methods.UPDATE_DATA_FLAGS)!!
                val resultMap = unwrapResult(flagsResult)!! as Map<CounterType, List<*>>

                fetchedFlags.putAll(resultMap)
            }

            // Seeds the unit list with any AVL_UNIT items from that request so chunk results are
            // appended after them. For example, 450 ids give chunks of 200, 200 and 50, which is
            // three more batches.
            val unitFlags = fetchedFlags[CounterType.AVL_UNIT]
                ?.toMutableList()
                ?: mutableListOf()

            chunks.forEach { unitIds ->
                val batchResponse = BatchRequest()
                requestUpdateDataFlags(
                    batchResponse,
                    unitIds,
                    resourceIdsFromSettings = null,
                    orgIds = null,
                    staticGroup = null,
                    gson = gson
                )
                val response = unwrapResult(batchApi.execute(urlHelper.baseUrl(), batchResponse, sid))
                val flagsResult = response.getResult(Methods.UPDATE_DATA_FLAGS)!!
                val resultMap = unwrapResult(flagsResult)!! as Map<CounterType, List<*>>

                val units = resultMap[CounterType.AVL_UNIT] ?: emptyList<Any?>()
                unitFlags.addAll(units)
            }

            // Only AVL_UNIT is merged across chunks, and other counter types in chunk responses
            // are not kept.
            fetchedFlags[CounterType.AVL_UNIT] = unitFlags
        }

        return NotificationMapper.toDataMap(fetchedFlags)
    }

    /**
     * Sets one bit, e.g. setBit(1, 2) is 1 or 4 = 5.
     */
    private fun setBit(flags: Int, bit: Int) = flags or (1 shl bit)

    /**
     * Reads AVL events once and lets ItemEventProcessor apply them to the given session ids, using
     * the server time from the same response.
     */
    override fun fetchUserSession(sessionIds: Map<CounterType, Set<Long>>, sid: String): UserSession {
        val response = itemApi.getAvlEvents(urlHelper.baseUrl(), sid)
        val eventsResponse: ItemEventsResponse = unwrapResult(response)
        val events = eventsResponse.getEvents()
        val processor = ItemEventProcessor(sessionIds, eventsResponse.getServerTime(), Gson())
        return processor.processEvents(events, urlHelper.baseUrl())
    }

    override fun fetchFilteredUnits(
        sessionIds: Map<CounterType, Set<Long>>,
        sid: String
    ): Pair<UserSession, app.units2.UnitStateList> {
        val response = itemApi.getAvlEvents(urlHelper.baseUrl(), sid)
        val eventsResponse: ItemEventsResponse = unwrapResult(response)
        val events = eventsResponse.getEvents()
        val unitsStates = eventsResponse.getUnitsStates()
        // When either the states object or its states are null, an empty CheckUpdatesResult
        // replaces them, so AppModule.map always gets a value.
        val states = if (unitsStates?.states == null) CheckUpdatesResult(emptyMap()) else unitsStates

        val processor = ItemEventProcessor(sessionIds, eventsResponse.getServerTime(), Gson())
        // States are mapped before events are processed, and both come from the same events
        // response.
        val stateItems = AppModule.map(states)
        val session = processor.processEvents(events, urlHelper.baseUrl())
        return session to stateItems
    }

    override fun getUnitCount(flags: Long, sid: String): Int {
        val params = buildItemsRequestBody(
            CounterType.AVL_UNIT,
            required = 1,
            fields = 0L,
            from = 0,
            to = 1,
            idFilter = null
        )
        val response = itemApi.countItems(urlHelper.baseUrl(), params.toString(), sid)
        // The count is read through Number, so any numeric JSON type converts with toInt; a
        // non-numeric result throws ClassCastException.
        return (unwrapResult(response) as Number).toInt()
    }

    /**
     * Queues an empty-string write to MON_UNITS_UPDATE_M on the group and returns the batch that
     * queueCustomPropertyUpdate returns.
     */
    private fun addMonUnitsUpdate(
        batchRequest: BatchRequest,
        groupId: Long,
        gson: Gson
    ): BatchRequest {
        return itemApi.queueCustomPropertyUpdate(
            batchRequest,
            groupId,
            PropertyValues.MON_UNITS_UPDATE_M,
            "",
            gson
        )
    }

    /**
     * Same spec shape as the fetch methods, but always mode 1 with monitoringFlags. A null or
     * empty list leaves the spec empty.
     */
    private fun addUnitsDataFlags(
        batch: BatchRequest,
        unitsId: List<Long>?,
        gson: Gson
    ): BatchRequest {
        val spec = JsonObject().apply {
            if (!unitsId.isNullOrEmpty()) {
                addProperty("type", "col")
                addProperty("max_items", -1)
                val ids = JsonArray().apply {
                    unitsId.forEach { add(it) }
                }
                add("data", ids)
                addProperty("mode", 1)
                addProperty("flags", ItemDataFlags.monitoringFlags())
            }
        }
        val params = JsonObject().apply {
            val array = JsonArray().apply { add(spec) }
            add("spec", array)
        }
        batch.add(
            Methods.UPDATE_DATA_FLAGS,
            params,
            ItemsByClassParser(gson, urlHelper.baseUrl())
        )
        return batch
    }

    private fun addMonitoringMode(
        batch: BatchRequest,
        groupId: Long,
        switch: Boolean,
        gson: Gson
    ): BatchRequest {
        // The switch value is stored under M_MM as the text "1" or "0", not as a number.
        val enabled = if (switch) "1" else "0"
        return itemApi.queueCustomPropertyUpdate(
            batch,
            groupId,
            PropertyValues.M_MM,
            enabled,
            gson
        )
    }

    private fun addMonitoringUnits(
        batch: BatchRequest,
        groupId: Long,
        unitPopup: List<Long>,
        monUpdateModeOn: Boolean,
        gson: Gson
    ): BatchRequest {
        // monUpdateModeOn picks MONU over M_MONU; either way the ids are written as JSON text such
        // as [7,9].
        val propertyName = if (monUpdateModeOn) {
            PropertyValues.MONU
        } else {
            PropertyValues.M_MONU
        }
        val idsJson = gson.toJson(unitPopup)
        return itemApi.queueCustomPropertyUpdate(
            batch,
            groupId,
            propertyName,
            idsJson,
            gson
        )
    }

    /**
     * Adds one get_video_settings entry per id in array order, which is the order that
     * getMessageStats relies on to match results to ids.
     */
    private fun buildVideoSettingsBatch(unitIds: LongArray): BatchRequest {
        val batchSpec = BatchRequest()

        unitIds.forEach { id ->
            val params = JsonObject().apply {
                addProperty("itemId", id)
            }

            batchSpec.add("/unit/get_video_settings", params, ChannelSettingsParser())
        }
        return batchSpec
    }

    /**
     * Returns the error when ErrorParser finds one. A response without settings gives an empty
     * list. Each element holding name and flags becomes a triple with channel, or null when
     * channel is absent. Any other element becomes a (0, 0, "") placeholder so that positions stay
     * aligned, e.g. [{"name":"A","flags":1},{}] gives [(null,1,"A"),(0,0,"")].
     */
    private class ChannelSettingsParser : JsonResponseParser<List<Triple<Int?, Int, String>>>() {
        override fun parse(json: JsonElement?): Result<List<Triple<Int?, Int, String>>> {
            val error = ErrorParser.parseError(json)
            if (error != null) return Result(error)
            val obj = json!!.asJsonObject
            val settings = mutableListOf<Triple<Int?, Int, String>>()
            if (obj.has("settings")) {
                val tempArr = obj.asJsonObject.get("settings").asJsonArray
                tempArr.forEach { item ->
                    if (
                        item.asJsonObject.has("name") &&
                        item.asJsonObject.has("flags")
                    ) {
                        settings.add(
                            Triple(
                                if (item.asJsonObject.has("channel")) item.asJsonObject.get("channel").asInt else null,
                                item.asJsonObject.get("flags").asInt,
                                item.asJsonObject.get("name").asString
                            )
                        )
                    } else {
                        settings.add(Triple(0, 0, ""))
                    }
                }
            }

            return Result(settings)
        }
    }

    /**
     * Batch method names are used both to add entries and to find their results with getResult, so
     * the two uses must match exactly.
     */
    object Methods {
        const val UPDATE_DATA_FLAGS = "core/update_data_flags"
        const val UPDATE_NAME = "item/update_name"
        const val UPDATE_IMAGE = "unit/update_image"
        const val ICON_LIBRARY = "unit/get_icon_library"
        const val UPDATE_CUSTOM_PROPERTY = "item/update_custom_property"
    }

    /**
     * Custom property names written through updateCustomProperty and queueCustomPropertyUpdate.
     */
    object PropertyValues {
        const val IMG_ROT = "img_rot"
        const val M_MM = "m_mm"
        const val M_MM2 = "m_mm2"
        const val M_MONU = "m_monu"
        const val MONU = "monu"
        const val MON_UNITS_UPDATE_M = "mon_units_update_m"
        const val M_MONGR = "m_mongr"
        const val ZNSVLIST = "znsvlist"
    }

    companion object
}

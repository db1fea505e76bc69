/*
 * Routes each event in a batch by which session id set holds its item id and hands it to a lazily
 * built handler. It then builds one UserSession from every handler's results. Group events go to
 * the GroupEventCollector and the three other counter types to separate processors. Items found in
 * no set are parsed as user service features. The collector's lists are never reset, so repeated
 * batches on one instance add to them.
 */
package app.unit.remote

import items.CounterType
import app.units2.UserSession
import app.bravaro.parse.FeaturesParser
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.UserServicesData
import com.jalberix.bravaro.remote.model.ItemEvent

class ItemEventProcessor(
    private val sessionIds: Map<CounterType, Set<Long>>,
    private var userId: Long,
    private val gson: Gson
) {
    /**
     * Returns the key of the first entry whose set contains the item id, so an id found in two
     * sets goes to whichever comes first in iteration order. Returns null when no set holds it.
     */
    private fun findSessionOf(event: ItemEvent): CounterType? {
        return sessionIds.firstNotNullOfOrNull {
            if (it.value.contains(event.itemId)) it.key else null
        }
    }

    /**
     * Handlers are built on first use. The JvmName annotations keep the delegated properties'
     * getter names from clashing with the explicit getX functions of the same JVM signature.
     */
    @get:JvmName("lazy_groupCollector") private val groupCollector by lazy { GroupEventCollector(gson) }
    private fun getGroupCollector(): GroupEventCollector = groupCollector

    @get:JvmName("lazy_viewProcessor") private val viewProcessor by lazy { BralaViaViewModel(gson) }
    private fun getViewProcessor(): BralaViaViewModel = viewProcessor

    @get:JvmName("lazy_groupProcessor") private val groupProcessor by lazy { SelectedPoint(gson) }
    private fun getGroupProcessor() = groupProcessor

    @get:JvmName("lazy_unitProcessor") private val unitProcessor by lazy { UnitProcessor(gson) }
    private fun getUnitProcessor() = unitProcessor

    private fun processGroupEvent(event: ItemEvent) {
        getGroupCollector().collectEvent(event)
    }

    private fun processUnitEvent(itemId: Long, data: JsonObject) {
        getViewProcessor().updateUnit(itemId, data)
    }

    private fun processResourceEvent(itemId: Long, data: JsonObject) {
        getUnitProcessor().updateResource(itemId, data)
    }

    private fun parseUserServices(event: ItemEvent): UserServicesData? {
        val data = event.data
        return if (data != null && data.isJsonObject) {
            // Parsing uses a fresh Gson rather than the injected one. A result is returned only
            // when both isUnlim and allowedServices are set; otherwise this returns null.
            val features = FeaturesParser.parseFeatures(Gson(), data.asJsonObject)
            if (features.isUnlim != null && features.allowedServices != null) {
                features.toUserServicesData()
            } else {
                null
            }
        } else {
            null
        }
    }

    private fun processEndpointEvent(event: ItemEvent, endpoint: String) {
        getGroupProcessor().handleEvent(event, endpoint)
    }

    fun processEvents(events: List<ItemEvent>, endpoint: String): UserSession {
        var userServicesData: UserServicesData? = null

        events.forEach { event ->
            when (findSessionOf(event)) {
                CounterType.AVL_UNIT_GROUP -> processGroupEvent(event)
                CounterType.AVL_UNIT -> processEndpointEvent(event, endpoint)
                // Resource and user events require data that is a JSON object. Null data throws
                // here.
                CounterType.AVL_RESOURCE -> processUnitEvent(event.itemId, event.data!!.asJsonObject)
                CounterType.USER -> processResourceEvent(event.itemId, event.data!!.asJsonObject)
                else -> {
                    // Each unmatched event overwrites the earlier result. For example, a valid
                    // event followed by one without usable features leaves null.
                    userServicesData = parseUserServices(event)
                }
            }
        }

        // The session is built only after the whole batch, from each handler's accumulated state.
        // The group processor supplies both the units and the ids.
        return UserSession(
            getUnitProcessor().getUser(),
            getViewProcessor().getResource(),
            getGroupProcessor().getUnits(),
            userId,
            getGroupProcessor().getIds(),
            getGroupCollector().getDeletedUnitIds(),
            getGroupCollector().getGroupData(),
            userServicesData
        )
    }
}

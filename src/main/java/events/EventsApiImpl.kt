/*
 * Builds event subscription calls and queues them on a batch without sending them. Each public
 * method picks a mode and a detector list and passes the ids to update. update writes one
 * events/update_units entry and returns what batch.add returns, so callers can chain several calls
 * on one batch.
 */
package events

import app.remote.ErrorAwareJsonParser
import app.remote.RemoteHttpClient
import batch.BatchRequest
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The server's event subscription calls over the HTTP client: each queues one events/update_units
 * call, mode 0 (replace the watched items), 1 (add) or 2 (remove).
 */
class EventsApiImpl(private val client: RemoteHttpClient) : EventsApi {

    /**
     * Mode 0 makes these ids the whole watched set, while the mode 1 calls below add to what is
     * already watched.
     */
    override fun addUnitsStateEvents(batch: BatchRequest, unitIds: Set<Long>, basic: Boolean): BatchRequest =
        update(batch, MODE_SET, unitIds.toList(), detectors(basic))

    override fun addUnitsEvents(batch: BatchRequest, unitIds: Set<Long>, basic: Boolean): BatchRequest =
        update(batch, MODE_ADD, unitIds.toList(), detectors(basic))

    override fun addResourcesEvents(batch: BatchRequest, resourceIds: Set<Long>): BatchRequest =
        update(batch, MODE_ADD, resourceIds.toList(), emptyList())

    override fun addItems(batch: BatchRequest, itemIds: LongArray, basic: Boolean): BatchRequest =
        update(batch, MODE_ADD, itemIds.toList(), detectors(basic))

    override fun removeItems(batch: BatchRequest, itemIds: LongArray): BatchRequest =
        update(batch, MODE_REMOVE, itemIds.toList(), emptyList())

    /**
     * Basic watches trips only; otherwise ignition, lls and sensors are watched as well.
     */
    private fun detectors(basic: Boolean): List<String> =
        if (basic) listOf("trips") else listOf("trips", "ignition", "lls", "sensors")

    private fun update(batch: BatchRequest, mode: Int, ids: List<Long>, detectors: List<String>): BatchRequest {
        val units = JsonArray()
        ids.forEach { id ->
            units.add(JsonObject().apply {
                addProperty("id", id)
                // Each detector becomes a key set to 0 inside detect. Resource and removal calls
                // pass an empty list, so their detect object is empty. For example, id 7 with
                // basic true gives {"id":7,"detect":{"trips":0}}.
                add("detect", JsonObject().apply { detectors.forEach { addProperty(it, 0) } })
            })
        }
        val params = JsonObject().apply {
            addProperty("mode", mode)
            add("units", units)
        }
        // Each call adds one entry with an error-aware parser, so a server error for this call
        // shows up in its own result.
        return batch.add(UPDATE_UNITS, params, ErrorAwareJsonParser(Gson()))
    }

    private companion object {
        const val UPDATE_UNITS = "events/update_units"
        const val MODE_SET = 0
        const val MODE_ADD = 1
        const val MODE_REMOVE = 2
    }
}

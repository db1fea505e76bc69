/*
 * Declares the remote operations the app calls on the server. Most take a base endpoint, a
 * JSON-encoded params string and a session id, and answer with a typed Result. changeDataFlags and
 * queueCustomPropertyUpdate instead add a request to a BatchRequest supplied by the caller and
 * return that builder. getAvlEvents takes no params string.
 */
package app.remote2

import batch.BatchRequest
import items.CounterType
import app.remote.Result
import app.unit.remote.CheckUpdatesResult
import com.google.gson.Gson
import com.jalberix.bravaro.remote.item.ItemEventsResponse
import com.jalberix.bravaro.remote.item.ProfileType
import com.jalberix.bravaro.remote.model.Item
import com.jalberix.bravaro.remote.model.NotificationTemplate
import com.jalberix.bravaro.remote.model.Position
import com.jalberix.bravaro.remote.model.Sensor

interface RemoteApi {
    fun countItems(endpoint: String, paramsJson: String, sid: String): Result<Int>
    fun searchItems(endpoint: String, paramsJson: String, sid: String): Result<List<Item>>
    fun loadProfileTypes(endpoint: String, paramsJson: String, sid: String): Result<List<ProfileType>>
    fun loadItems(endpoint: String, paramsJson: String, sid: String): Result<List<Item>>
    fun updateCustomProperty(endpoint: String, paramsJson: String, sid: String): Result<Unit>
    fun updateVideoSettings(apiUrl: String, paramsJson: String, sid: String): Result<Unit>
    fun fetchItems(endpoint: String, paramsJson: String, sid: String): Result<List<Item>>
    fun getUnitSensors(unitId: Long, endpoint: String, paramsJson: String, sid: String): Result<List<Sensor>>
    fun getDataFlagsUpdates(endpoint: String, paramsJson: String, sid: String)
            : Result<Map<CounterType, List<Item>>>
    /**
     * Adds the data-flag change to builder instead of sending it. addFlags and removeFlags default
     * to null, so a caller can pass only the unit lists.
     */
    fun changeDataFlags(
        builder: BatchRequest,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        addFlags: List<Long>? = null,
        removeFlags: List<Long>? = null,
        url: String,
        gson: Gson
    ): BatchRequest
    fun queueCustomPropertyUpdate(
        builder: BatchRequest,
        unitId: Long,
        key: String,
        value: String,
        gson: Gson
    ): BatchRequest
    fun checkUpdates(endpoint: String, paramsJson: String, sid: String): Result<CheckUpdatesResult>
    fun getHwTypes(endpoint: String, paramsJson: String, sid: String): Result<String>
    fun loadPositions(endpoint: String, paramsJson: String, sid: String): Result<List<Position>>
    /**
     * In RemoteApiImpl, unitId is handed to the template parser along with the response, not used
     * to build the request.
     */
    fun getNotificationTemplates(
        unitId: Long,
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<List<NotificationTemplate>>

    /**
     * Takes no params string, so the session id is the only query value sent.
     */
    fun getAvlEvents(endpoint: String, sid: String): Result<ItemEventsResponse>
}

/*
 * Declares the remote calls for units, sessions, counters, sensors, groups and messages, returning
 * raw data-layer models that the mappers in this package can convert to domain entities. Every
 * method except getMessageStats takes a sid. The counter methods all return a map from CounterType
 * to untyped lists, so callers cast the elements themselves.
 */
package app.units2

import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.UnitIconData
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.repository.notification.NotificationData
import items.CounterType
import app.api.ApiException2

@Suppress("ConstructorParameterNaming", "TooManyFunctions")
interface RemoteApi {

    fun fetchUserSession(filters: Map<CounterType, Set<Long>>, sid: String): UserSession
    /**
     * Unit ids arrive as a single String here, unlike the List<Long> ids used elsewhere.
     */
    fun fetchUnitStates(unitIds: String, flags: Int, sid: String): UnitStateList

    /**
     * Returns the results of fetchUserSession and fetchUnitStates together in one Pair, and takes
     * the same filter map as fetchUserSession.
     */
    fun fetchFilteredUnits(filters: Map<CounterType, Set<Long>>, sid: String): Pair<UserSession, UnitStateList>

    fun fetchUnitCounters(
        ids: List<Long>?,
        flags: Boolean,
        sid: String,
    ): Map<CounterType, List<*>>

    fun fetchCounters(
        flags: Long,
        ids: List<Long>?,
        resourceIds: List<Long>,
        sid: String,
        userIds: Boolean,
    ): Map<CounterType, List<*>>

    fun fetchCountersByGroup(
        groupIds: List<Long>?,
        flags: Boolean,
        sid: String,
    ): Map<CounterType, List<*>>

    /**
     * Takes four separate nullable id lists plus a userIds flag, instead of the single flags value
     * that fetchCounters uses.
     */
    fun fetchCountersForIds(
        groupIds: List<Long>?,
        resourceIds: List<Long>?,
        unitIds: List<Long>?,
        otherIds: List<Long>?,
        sid: String,
        userIds: Boolean,
    ): Map<CounterType, List<*>>

    fun fetchCountersForUnits(
        unitIds: List<Long>,
        flags: Boolean,
        sid: String,
    ): Map<CounterType, List<*>>

    fun getResources(sid: String): List<ResourceData>

    fun getUnits(sid: String): List<UnitData>

    fun getAccessibleUnits(sid: String): List<UnitData>

    fun updateUnitProperty(
        unitId: Long,
        key: String?,
        value: String?,
        flags: Boolean?,
        sid: String,
    )

    fun getGroups(sid: String): List<GroupData>

    /**
     * The target id comes first here but after unitIds in detachUnits, so positional calls are
     * easy to swap.
     */
    fun assignUnits(
        id: Long,
        unitIds: List<Long>,
        sid: String,
    )

    fun detachUnits(
        unitIds: List<Long>,
        id: Long,
        sid: String,
    )

    fun deleteUnit(flags: Long, sid: String)

    fun loadAllSensors(
        uid: Long,
        sid: String,
        primary: Long? = null,
    ): List<SensorData>

    fun getUnitCount(flags: Long, sid: String): Int

    fun setUnitSharing(
        settings: Map<Long, List<Long>>,
        id: Long,
        sid: String,
    )

    fun setMonitoringMode(
        monitoringMode: MonitoringMode,
        unitId: Long,
        sid: String,
    )

    /**
     * messagesCount and limit have defaults, so callers may pass only sid, unitId, flag and from.
     */
    fun loadMessages(
        sid: String,
        unitId: Long,
        flag: Long,
        from: Long,
        messagesCount: Boolean = false,
        limit: Long = 4294967295L,
    ): List<PositionData>

    fun setZones(
        sid: String,
        unitId: Long,
        zones: List<Triple<Int?, Int, String>>,
    )

    /**
     * The only method without a sid; its values use the same Triple<Int?, Int, String> shape that
     * setZones accepts.
     */
    fun getMessageStats(
        days: LongArray,
        flags: String,
    ): Map<Long, List<Triple<Int?, Int, String>>>

    fun getNotifications(countId: Long, sid: String): List<NotificationData>

    fun updateSensor(
        sensorId: Long,
        params: String,
        sid: String,
    )

    /**
     * Only this method declares ApiException2, so Java callers must handle it as a checked
     * exception here.
     */
    @Throws(ApiException2::class)
    fun getProfileTypes(sid: String): List<ProfileTypeLibraryItemData>
    fun getUnitIcons(sid: String): List<UnitIconData>

    fun getToken(id: Long, sid: String): String
}

package app.units2

import app.config.ServerSettings
import app.data.UnitRepository
import app.event.EventPublisher
import app.remote2.RemoteApi
import app.session.SessionLocal
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Group
import com.jalberix.bravaro.domain.entities.Parameter
import com.jalberix.bravaro.domain.entities.Point
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.Resource
import com.jalberix.bravaro.domain.entities.Sensor
import com.jalberix.bravaro.domain.entities.SimpleUnit
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.data.model.item.Point as PointData
import com.jalberix.bravaro.data.model.item.UnitState as UnitStateData

/**
 * The monitored units as the app shows them: read from the local unit store and mapped with the
 * session's id and server time; positions and property changes go to the server.
 */
class ItemRepositoryImpl(
    private val itemRemote: RemoteApi,
    private val itemLocal: UnitStore,
    private val session: SessionLocal,
    private val eventObservable: EventPublisher
) : UnitRepository {

    private val recent = ArrayList<Long>()
    private val messages = HashMap<Long, List<Triple<Int, Int, String>>>()
    private var showAll = false

    private fun List<UnitData>.mapped(): List<AppUnit> =
        toUnits(session.sid(), 0, session.timeInfo, needValidSpeed = true, needDownloadParameters = false)

    private fun UnitData.mapped(): AppUnit =
        toUnit(session.sid(), 0, session.timeInfo, needValidSpeed = true, needDownloadParameters = false)

    override val groups: List<Group>
        get() = itemLocal.getGroupsByUnit(!showAll).keys.toGroups(session.sid())

    override fun getUnitsByGroup(expandAll: Boolean): Map<Group, List<AppUnit>> =
        itemLocal.getGroupsByUnit(!expandAll && !showAll).entries
            .associate { (group, units) -> group.toGroup(session.sid()) to units.mapped() }

    override fun getUnits(expandAll: Boolean): List<AppUnit> = itemLocal.getUnits(!expandAll && !showAll).mapped()

    override fun searchUnits(id: Long?): List<SimpleUnit> =
        itemLocal.unitList.filter { id == null || it.id == id }.toSimpleUnits(session.sid())

    override val resources: List<Resource>
        get() = listOf(Resource(session.accountId()))

    override fun hideUnit(unitId: Long) = itemLocal.setUnitEnabled(unitId, false)

    override fun getUnit(id: Long): AppUnit? = itemLocal.getUnit(id)?.mapped()

    override val recentUnits: List<AppUnit>
        get() = recent.mapNotNull { itemLocal.getUnit(it)?.mapped() }
    override val allUnits: List<AppUnit>
        get() = itemLocal.unitList.mapped()

    /** The unit's message positions in [from, to] (seconds); query, when given, is the message flags filter. */
    override fun getUnitPositions(query: String, unitId: Long, from: Long, to: Long): List<Position> {
        val params = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("timeFrom", from)
            addProperty("timeTo", to)
            addProperty("flags", query.toLongOrNull() ?: 0L)
            addProperty("flagsMask", if (query.toLongOrNull() == null) 0L else 0xFF00L)
            addProperty("loadCount", 0)
        }
        val positions = itemRemote.loadPositions(ServerSettings.baseUrl, params.toString(), session.sid()).value.orEmpty()
        return positions.map {
            Position(it.latitude, it.longitude, it.altitude, it.speed, it.course, it.satellitesCount, it.time)
        }
    }

    override val unitCount: Int
        get() = itemLocal.unitIds.size

    override fun getUnitMessages(unitIds: LongArray): Map<Long, List<Triple<Int, Int, String>>> =
        unitIds.associateWith { messages[it].orEmpty() }

    override val sensors: List<Sensor>
        get() = itemLocal.sensors.toSensors()

    override fun getPosition(unitId: Long): Position? = itemLocal.getUnit(unitId)?.position?.toPosition()

    /** Sets the unit's custom property ids to value on the server; data says to keep it locally too. */
    override fun updateUnitProperties(unitId: Long, ids: String, value: String, data: Boolean?) {
        val params = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("name", ids)
            addProperty("value", value)
        }
        val done = itemRemote.updateCustomProperty(ServerSettings.baseUrl, params.toString(), session.sid()).isSuccess
        if (done && data == true) {
            itemLocal.getUnit(unitId)?.let { unit ->
                val fields = unit.customFields.orEmpty().filterValues { it.first != ids }.toMutableMap()
                if (value.isNotEmpty()) fields[(fields.keys.maxOrNull() ?: 0L) + 1] = ids to value
                unit.customFields = fields
            }
        }
    }

    override fun getUnitProperty(unitId: Long, property: String): String =
        itemLocal.getUnit(unitId)?.customFields?.values?.firstOrNull { it.first == property }?.second.orEmpty()

    override fun setUnitMessages(unitId: Long, messages: List<Triple<Int, Int, String>>) {
        this.messages[unitId] = messages
    }

    override fun getUnitState(unitId: Long): UnitState? = itemLocal.getUnitState(unitId)?.toDomain()

    override fun selectUnit(id: Long?) {
        val unit = id?.let { itemLocal.getUnit(it) }
        session.setCurrentUnit(unit)
        if (unit != null) {
            recent.remove(unit.id)
            recent.add(0, unit.id)
        }
    }

    override val selectedUnitId: Long
        get() = session.getCurrentUnit()?.id ?: 0L

    override fun isTrackingEnabled(enabled: Boolean): Boolean = enabled && session.isTrackingEnabled

    override fun getUnitParameters(unitId: List<Long>, expandAll: Boolean): List<List<Parameter>> =
        unitId.map { id -> itemLocal.getUnit(id)?.parameters?.toParameters().orEmpty() }

    override fun removeUnit(unitId: Long) {
        itemLocal.removeUnits(listOf(unitId))
        recent.remove(unitId)
    }

    override fun setShowAll(limit: Boolean) {
        showAll = limit
    }

    override fun getParameters(unitId: List<Long>, expandAll: Boolean): List<List<Parameter>> =
        getUnitParameters(unitId, expandAll)

    override val unitStates: Map<Long, UnitState>
        get() = itemLocal.unitStates.mapValues { it.value.toDomain() }

    private fun PointData.toDomain() = Point(time ?: 0L, lat, lon)

    private fun UnitStateData.toDomain() = UnitState(id, state, from?.toDomain(), to?.toDomain())
}

package app.units2

import app.data.UnitRepository
import app.event.EventPublisher
import app.session.SessionLocal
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
    private var showAll = false

    private fun List<UnitData>.mapped(): List<AppUnit> =
        toUnits(session.sid(), 0, session.timeInfo, needValidSpeed = true, needDownloadParameters = false).onEach { it.withTemplates() }

    /** One unit, as its details show it, with its last message's parameters; lists go without them. */
    private fun UnitData.mapped(): AppUnit =
        toUnit(session.sid(), 0, session.timeInfo, needValidSpeed = true, needDownloadParameters = true).withTemplates()

    /** Marks whether the session's report templates hold one for units. */
    private fun AppUnit.withTemplates(): AppUnit =
        apply { hasReportTemplates = session.reportTemplates.orEmpty().any { it.type == "avl_unit" } }

    override val groups: List<Group>
        get() = itemLocal.getUnitsByGroup(!showAll).keys.toGroups(session.sid())

    override fun getUnitsByGroup(expandAll: Boolean): Map<Group, List<AppUnit>> =
        itemLocal.getUnitsByGroup(!expandAll && !showAll).entries
            .associate { (group, units) -> group.toGroup(session.sid()) to units.mapped() }

    override fun getUnits(expandAll: Boolean): List<AppUnit> = itemLocal.getUnits(!expandAll && !showAll).mapped()

    override fun searchUnits(id: Long?): List<SimpleUnit> =
        itemLocal.getUnitList().filter { id == null || it.id == id }.toSimpleUnits(session.sid())

    override val resources: List<Resource>
        get() = listOf(Resource(session.accountId()))

    override fun hideUnit(unitId: Long) = itemLocal.setUnitEnabled(unitId, false)

    override fun getUnit(id: Long): AppUnit? = itemLocal.getUnit(id)?.mapped()

    /** The user's units as the server has them now (the video list picks those with cameras). */
    override val recentUnits: List<AppUnit>
        get() = itemRemote.getUnits(session.sid()).mapped()
    override val allUnits: List<AppUnit>
        get() = itemLocal.getUnitList().mapped()

    /** The unit's message positions in [from, to] (seconds). */
    override fun getUnitPositions(query: String, unitId: Long, from: Long, to: Long): List<Position> =
        itemRemote.loadMessages(session.sid(), unitId, from, to).map { it.toPosition() }

    override val unitCount: Int
        get() = itemLocal.getUnitIds().size

    /** The units' camera settings (channel, flags, name) as the server holds them; a channel it leaves out is the entry's place. */
    override fun getUnitMessages(unitIds: LongArray): Map<Long, List<Triple<Int, Int, String>>> =
        itemRemote.getMessageStats(unitIds, session.sid()).mapValues { (_, cameras) ->
            cameras.mapIndexed { i, (channel, flags, name) -> Triple(channel ?: (i + 1), flags, name) }
        }

    override val sensors: List<Sensor>
        get() = itemLocal.getSensors().toSensors()

    override fun getPosition(unitId: Long): Position? = itemLocal.getUnit(unitId)?.position?.toPosition()

    /** Sets the unit's name (ids), icon (value) and icon rotation (data) on the server, then in the unit store. */
    override fun updateUnitProperties(unitId: Long, ids: String, value: String, data: Boolean?) {
        itemRemote.updateUnitProperty(unitId, ids, value, data, session.sid())
        itemLocal.setUnitUrl(unitId, ids)
        itemLocal.setUnitIcon(unitId, value)
        data?.let { itemLocal.setUnitEnabled(unitId, it) }
    }

    override fun getUnitProperty(unitId: Long, property: String): String =
        itemLocal.getUnit(unitId)?.customFields?.values?.firstOrNull { it.first == property }?.second.orEmpty()

    override fun setUnitMessages(unitId: Long, messages: List<Triple<Int, Int, String>>) {
        itemRemote.setZones(session.sid(), unitId, messages)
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
        recent.remove(unitId)
    }

    override fun setShowAll(limit: Boolean) {
        showAll = limit
    }

    override fun getParameters(unitId: List<Long>, expandAll: Boolean): List<List<Parameter>> =
        getUnitParameters(unitId, expandAll)

    override val unitStates: Map<Long, UnitState>
        get() = itemLocal.getUnitStates().orEmpty().mapValues { it.value.toDomain() }

    private fun PointData.toDomain() = Point(time ?: 0L, lat, lon)

    private fun UnitStateData.toDomain() = UnitState(id, state, from?.toDomain(), to?.toDomain(), distance = distance)
}

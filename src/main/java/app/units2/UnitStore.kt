package app.units2

import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.model.item.UnitState
import items.CounterType

/**
 * Holds the unit list, sensors, unit states keyed by unit id and server time, and offers reads
 * that can be filtered or not.
 */
interface UnitStore {
    val unitList: List<UnitData>
    val sensors: List<SensorData>
    val unitStates: Map<Long, UnitState>
    val unitIds: List<Long>
    val allSensors: List<SensorData>
    val serverTime: Long

    fun getUnits(filtered: Boolean): List<UnitData>

    fun getGroupsByUnit(filtered: Boolean): Map<GroupData, List<UnitData>>

    fun setUnits(vals: List<UnitData>)

    fun clear()

    /**
     * Takes the received units together with a list of unit ids as separate arguments.
     */
    fun updateUnits(
        received: List<UnitData>,
        unitIds: List<Long>
    )

    fun removeUnits(units: List<Long>)

    fun setGroups(
        groups: List<GroupData>,
        unitIds: List<Long>
    )

    /**
     * groups is nullable, while countersList must always be supplied.
     */
    fun setUnitGroups(groups: List<Long>?, countersList: List<Long>)

    fun updateCounters(counters: Map<CounterType, List<Any>>)

    fun setUnitStates(states: List<UnitState>)

    fun getUnitState(id: Long): UnitState?

    fun setUnitUrl(id: Long, url: String?)

    fun setUnitIcon(id: Long, url: String?)

    fun setUnitEnabled(id: Long, boolean: Boolean)

    fun getUnit(id: Long): UnitData?
}

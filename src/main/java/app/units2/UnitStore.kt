/*
 * Declares a store of units and their sensors, groups, states and counters. setUnits, updateUnits,
 * setGroups, setUnitStates and updateCounters write into it, and the get methods read it back.
 */
package app.units2

import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.model.item.UnitState
import items.CounterType

interface UnitStore {
    fun getUnitList(): List<UnitData>
    fun getSensors(): List<SensorData>
    /**
     * States are keyed by unit id, and the whole map may be null.
     */
    fun getUnitStates(): Map<Long, UnitState>?
    fun getUnitIds(): List<Long>
    fun getAllSensors(): List<SensorData>
    fun getServerTime(): Long

    fun getUnits(filtered: Boolean): List<UnitData>

    fun getUnitsByGroup(filtered: Boolean): Map<GroupData, List<UnitData>>

    fun setUnits(vals: List<UnitData>)

    fun clear()

    fun updateUnits(
        received: List<UnitData>,
        unitIds: List<Long>
    )

    fun deleteUnits(units: List<Long>)

    fun setGroups(
        groups: List<GroupData>,
        unitIds: List<Long>
    )

    fun setUnitGroups(groups: List<Long>, countersList: List<Long>)

    fun updateCounters(counters: Map<CounterType, List<Any>>)

    fun setUnitStates(states: List<UnitState>)

    fun getUnitState(id: Long): UnitState?

    fun setUnitUrl(id: Long, url: String)

    fun setUnitIcon(id: Long, url: String)

    fun setUnitEnabled(id: Long, boolean: Boolean)

    /**
     * Unlike getUnitState, returns a non-nullable UnitData for the id.
     */
    fun getUnit(id: Long): UnitData
}

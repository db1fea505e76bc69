/*
 * Declares the unit catalogue. Units are listed flat or by group, alongside groups, resources and
 * sensors. Single-unit lookups cover state, position and properties, messages are stored as Int,
 * Int, String triples, and units can be selected, hidden or removed.
 */
package app.data

import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Group
import com.jalberix.bravaro.domain.entities.Parameter
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.Resource
import com.jalberix.bravaro.domain.entities.Sensor
import com.jalberix.bravaro.domain.entities.SimpleUnit
import com.jalberix.bravaro.domain.entities.UnitState

interface UnitRepository {

    val groups: List<Group>

    /**
     * Map keyed by Group; expandAll has no default and applies to getUnits too.
     */
    fun getUnitsByGroup(expandAll: Boolean): Map<Group, List<AppUnit>>
    fun getUnits(expandAll: Boolean): List<AppUnit>

    /**
     * id defaults to null, so searchUnits() runs without an id.
     */
    fun searchUnits(id: Long? = null): List<SimpleUnit>
    val resources: List<Resource>

    fun hideUnit(unitId: Long)
    fun getUnit(id: Long): AppUnit?

    val recentUnits: List<AppUnit>
    val allUnits: List<AppUnit>

    fun getUnitPositions(query: String, unitId: Long, from: Long, to: Long): List<Position>
    val unitCount: Int

    /**
     * Returns triple lists keyed by Long; setUnitMessages writes the same triple shape for one
     * unit.
     */
    fun getUnitMessages(unitIds: LongArray): Map<Long, List<Triple<Int, Int, String>>>
    val sensors: List<Sensor>
    fun getPosition(unitId: Long): Position?

    fun updateUnitProperties(unitId: Long, ids: String, value: String, data: Boolean?)
    fun getUnitProperty(unitId: Long, property: String): String
    fun setUnitMessages(unitId: Long, messages: List<Triple<Int, Int, String>>)
    fun getUnitState(unitId: Long): UnitState?
    fun selectUnit(id: Long?)
    /**
     * A non-null Long, while selectUnit above accepts null.
     */
    val selectedUnitId: Long
    fun isTrackingEnabled(enabled: Boolean): Boolean
    /**
     * Same signature as getParameters: both return nested lists of Parameter.
     */
    fun getUnitParameters(unitId: List<Long>, expandAll: Boolean): List<List<Parameter>>
    fun removeUnit(unitId: Long)
    fun setShowAll(limit: Boolean)
    fun getParameters(unitId: List<Long>, expandAll: Boolean): List<List<Parameter>>

    /**
     * Map from Long keys to UnitState; getUnitState returns a nullable single state.
     */
    val unitStates: Map<Long, UnitState>
}

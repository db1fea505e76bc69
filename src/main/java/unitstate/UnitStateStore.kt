package unitstate

import com.jalberix.bravaro.local.unitstate.UnitStateEntity

abstract class UnitStateStore {
    abstract fun saveUnitStates(unitState: List<UnitStateEntity>)
    abstract fun getAllUnitStates(): List<UnitStateEntity>
    /**
     * Null when no stored state matches the id.
     */
    abstract fun findUnitState(id: Long): UnitStateEntity?
}

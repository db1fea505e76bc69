package app.sync

import com.jalberix.bravaro.local.session.MonitoringEntity

abstract class UnitIdsUpdater {

    abstract fun reset()

    abstract fun addUnits(isMonitoring: Boolean, isAddGroup: Boolean)

    abstract fun removeUnits(isMonitoring: Boolean)

    abstract fun setUnits(unitIds: List<MonitoringEntity>)

    abstract fun getUnits(): List<MonitoringEntity>

    abstract fun getIds(isMonitoring: Boolean): List<Long>

    abstract fun getUnitIds(isMonitoring: Boolean): List<Long>

    abstract fun getAllIds(): List<Long>

    abstract fun getGroups(): List<MonitoringEntity>

    abstract fun getGroupIds(isMonitoring: Boolean): List<Long>

    /**
     * reset runs first, so only the given entities remain afterwards.
     */
    open fun refresh(ids: List<MonitoringEntity>) {
        reset()
        setUnits(ids)
    }

    open fun updateIds(unitIds: List<MonitoringEntity>, isMonitoring: Boolean, isAdd: Boolean, isAddGroup: Boolean = false) {
        // The add or remove step runs before setUnits; isAddGroup reaches only addUnits.
        if (isAdd) addUnits(isMonitoring, isAddGroup) else removeUnits(isMonitoring)
        setUnits(unitIds)
    }
}

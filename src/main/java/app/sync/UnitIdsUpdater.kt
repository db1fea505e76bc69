package app.sync

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.jalberix.bravaro.local.session.MonitoringEntity

/**
 * The monitoring table: units picked directly have no parentGroupId, units picked through a group
 * carry it (-1 stands for a group without units).
 */
@Dao
abstract class UnitIdsUpdater {

    @Query("DELETE FROM monitoring")
    abstract fun reset()

    // Before a new unit list is written: drops the directly picked units of that mode (all entries of
    // the mode when isAddGroup).
    @Query("DELETE FROM monitoring WHERE isMonitoring = :isMonitoring AND (parentGroupId IS NULL OR :isAddGroup)")
    abstract fun addUnits(isMonitoring: Boolean, isAddGroup: Boolean)

    // Before a new group list is written: drops the group entries of that mode.
    @Query("DELETE FROM monitoring WHERE isMonitoring = :isMonitoring AND parentGroupId IS NOT NULL")
    abstract fun removeUnits(isMonitoring: Boolean)

    @Insert
    abstract fun setUnits(unitIds: List<MonitoringEntity>)

    @Query("SELECT * FROM monitoring WHERE parentGroupId IS NULL")
    abstract fun getUnits(): List<MonitoringEntity>

    @Query("SELECT unitId FROM monitoring WHERE isMonitoring = :isMonitoring AND parentGroupId IS NULL")
    abstract fun getIds(isMonitoring: Boolean): List<Long>

    @Query("SELECT DISTINCT unitId FROM monitoring WHERE isMonitoring = :isMonitoring AND unitId != -1")
    abstract fun getUnitIds(isMonitoring: Boolean): List<Long>

    @Query("SELECT DISTINCT unitId FROM monitoring WHERE unitId != -1")
    abstract fun getAllIds(): List<Long>

    @Query("SELECT * FROM monitoring WHERE isMonitoring = 0")
    abstract fun getLocalEntities(): List<MonitoringEntity>

    @Query("SELECT * FROM monitoring")
    abstract fun getEntities(): List<MonitoringEntity>

    @Query("SELECT * FROM monitoring WHERE parentGroupId IS NOT NULL")
    abstract fun getGroups(): List<MonitoringEntity>

    @Query("SELECT DISTINCT parentGroupId FROM monitoring WHERE isMonitoring = :isMonitoring AND parentGroupId IS NOT NULL")
    abstract fun getGroupIds(isMonitoring: Boolean): List<Long>

    /**
     * reset runs first, so only the given entities remain afterwards.
     */
    @Transaction
    open fun refresh(ids: List<MonitoringEntity>) {
        reset()
        setUnits(ids)
    }

    @Transaction
    open fun updateIds(unitIds: List<MonitoringEntity>, isMonitoring: Boolean, isAdd: Boolean, isAddGroup: Boolean = false) {
        // The add or remove step runs before setUnits; isAddGroup reaches only addUnits.
        if (isAdd) addUnits(isMonitoring, isAddGroup) else removeUnits(isMonitoring)
        setUnits(unitIds)
    }
}

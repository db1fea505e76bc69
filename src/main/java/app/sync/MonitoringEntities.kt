/*
 * Turns unit id lists and group selections into MonitoringEntity rows for the monitoring table,
 * tagging each row with the monitoring flag and, for group picks, the parent group id. A null
 * input list yields a new empty list.
 */
package app.sync

import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.local.session.MonitoringEntity

object MonitoringEntities {
    fun fromUnitIds(
        unitIds: List<Long>?,
        isMonitoring: Boolean,
        parentGroupId: Long? = null,
        isGroup: Boolean = false
    ): List<MonitoringEntity> {
        if (unitIds == null) return ArrayList()
        return unitIds.map { MonitoringEntity(it, isMonitoring, parentGroupId, isGroup) }
    }

    fun fromGroupMap(groupUnitIds: Map<Long, List<Long>?>?, isMonitoring: Boolean): List<MonitoringEntity> {
        if (groupUnitIds == null) return ArrayList()
        val entities = ArrayList<MonitoringEntity>()
        for ((groupId, unitIds) in groupUnitIds) {
            // Example: {7: [1, 2], 8: null} gives rows (1, group 7), (2, group 7), (-1, group 8).
            if (unitIds.isNullOrEmpty()) {
                // A group without units is stored with the placeholder unit id -1.
                entities += MonitoringEntity(-1L, isMonitoring, groupId)
            } else {
                // Rows built here keep isGroup false, the default of fromUnitIds.
                entities += fromUnitIds(unitIds, isMonitoring, groupId)
            }
        }
        return entities
    }

    fun fromGroups(groupIds: List<Long>?, groups: List<GroupData>, isMonitoring: Boolean): List<MonitoringEntity> {
        if (groupIds == null) return ArrayList()
        val entities = ArrayList<MonitoringEntity>()
        for (groupId in groupIds) {
            // Group ids with no matching GroupData are skipped and produce no row; row order
            // follows groupIds.
            val group = groups.find { it.id == groupId } ?: continue
            if (group.unitIds.isEmpty()) {
                entities += MonitoringEntity(-1L, isMonitoring, groupId)
            } else {
                entities += fromUnitIds(group.unitIds, isMonitoring, groupId)
            }
        }
        return entities
    }
}

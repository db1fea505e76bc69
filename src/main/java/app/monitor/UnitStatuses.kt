package app.monitor

import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState
import status.UnitStatus

/**
 * A unit counts as online or offline by its connection, and by its last position as moving,
 * standing (with or without ignition), located by cell towers (no satellites) or without
 * current data (no position, or one older than an hour); without messages it has no other state.
 */
fun unitStatuses(unit: AppUnit, state: UnitState?): Set<UnitStatus> {
    val statuses = mutableSetOf(if (unit.connectionStatus == 1) UnitStatus.ONLINE else UnitStatus.OFFLINE)
    val position = unit.position
    if (unit.messageTime == null || unit.messageTime == 0L) {
        statuses += UnitStatus.NO_MESSAGES
        return statuses
    }
    val now = unit.serverTime?.seconds ?: (System.currentTimeMillis() / 1000)
    if (position == null || now - position.time > 3600) {
        statuses += UnitStatus.NO_CURRENT_DATA
        return statuses
    }
    if (position.satellitesCount == 0) statuses += UnitStatus.DATA_DETERMINED_BY_LBS
    statuses += when {
        position.speed > 0 -> UnitStatus.MOVING
        state?.ignition == true -> UnitStatus.STATIONARY_IGNITION_ON
        else -> UnitStatus.STATIONARY
    }
    return statuses
}

/*
 * Fetches a unit's events by type, with optional start, end and limit and a reset flag.
 */
package app.data

import com.jalberix.bravaro.domain.entities.UnitEvent

interface UnitEventRepository {
    fun getUnitEvents(
        unitId: Long,
        type: Int,
        startTime: Int?,
        endTime: Int?,
        limit: Int?,
        reset: Boolean
    ): List<UnitEvent>
}

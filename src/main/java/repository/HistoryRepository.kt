package repository

import com.jalberix.bravaro.domain.entities.UnitEvent

/**
 * A unit's history by day: daysDiff 0 is the server's today, -1 yesterday, and so on. The speeding
 * arguments are the unit's report settings (mode, limit, least duration); refresh drops the days
 * kept from earlier calls.
 */
interface HistoryRepository {
    fun getUnitEvents(
        unitId: Long,
        daysDiff: Int,
        distanceMeasure: Int?,
        distanceDiff: Int?,
        detalisationSec: Int?,
        refresh: Boolean
    ): List<UnitEvent>
}

package app.usecases

import app.data.UnitRepository
import com.jalberix.bravaro.domain.entities.Position

class GetPositionUseCase(private val itemRepository: UnitRepository) {

    /**
     * Synchronous pass-through with no Either wrapping, so repository failures reach the caller
     * directly.
     */
    fun getPosition(unitId: Long): Position? {
        return itemRepository.getPosition(unitId)
    }

    /** The unit's position at [time] (seconds): that of its last message in the hour up to then. */
    fun getPosition(unitId: Long, time: Long): Position? =
        itemRepository.getUnitPositions("", unitId, time - 3600, time).lastOrNull()

}

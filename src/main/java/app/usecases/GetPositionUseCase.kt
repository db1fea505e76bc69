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

}

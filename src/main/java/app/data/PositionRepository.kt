package app.data

import app.network.ApiException
import com.jalberix.bravaro.domain.entities.Position

interface PositionRepository {
    fun getPositions(unitId: Long, from: Long, to: Long): List<Position>

    @Throws(ApiException::class)
    fun setFavorite(id: Long, selected: Boolean)
}

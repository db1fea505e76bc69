/*
 * Reads a unit's positions between two times and sets a favorite flag; setFavorite declares
 * ApiException2.
 */
package app.data

import app.api.ApiException2
import com.jalberix.bravaro.domain.entities.Position

interface PositionRepository {
    fun getPositions(unitId: Long, from: Long, to: Long): List<Position>

    @Throws(ApiException2::class)
    fun setFavorite(id: Long, selected: Boolean)
}

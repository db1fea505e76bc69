/*
 * Maps a unit-and-state lookup result to a UnitModel for the onUnitModel callback; error results
 * are dropped without calling it.
 */
package app.trackplayer

import app.error.ApiError
import app.result.Either
import app.mapper.toUnitModel
import app.model.UnitModel
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState

internal class UnitStateMapper(private val onUnitModel: (UnitModel) -> Unit) {

    fun onResult(result: Either<ApiError, Pair<AppUnit, UnitState>>) {
        result.fold(
            ifLeft = {

            },
            ifRight = { unit ->
                onUnitModel(unit.first.toUnitModel())
            },
        )
    }

}

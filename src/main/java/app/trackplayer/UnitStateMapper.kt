package app.trackplayer

import app.api.ApiError
import app.result.Either
import app.mapper.UnitModelMapper
import app.model.UnitModel
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState

internal class UnitStateMapper(private val onUnitModel: (UnitModel) -> Unit) {

    /**
     * Only the unit half of the pair is mapped; the UnitState is dropped.
     */
    fun onResult(result: Either<ApiError, Pair<AppUnit, UnitState>>) {
        result.fold(
            onLeft = {

            },
            onRight = { unit ->
                onUnitModel(UnitModelMapper.toUnitModel(unit.first))
            },
        )
    }

}

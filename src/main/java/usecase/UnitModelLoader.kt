package usecase

import app.mapper.toUnitModel
import app.model.UnitModel
import app.usecase.GetUnitUseCase

/** The track player's unit: the stored unit as a UnitModel; nothing is passed on when it is missing. */
class UnitModelLoader(private val getUnit: GetUnitUseCase) {
    private var unitId: Long = 0L

    fun prepare(unitId: Long): UnitModelLoader {
        this.unitId = unitId
        return this
    }

    fun enqueue(callback: (UnitModel) -> Unit) {
        getUnit.withParams(unitId).execute { result ->
            result.fold({}, { unit -> callback(unit.first.toUnitModel()) })
        }
    }
}

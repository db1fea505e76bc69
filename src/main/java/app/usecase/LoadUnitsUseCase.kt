package app.usecase

import app.data.UnitRepository
import app.error.ApiError
import app.model.UnitModel
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * The units the user can pick, with their track speed and measure system: those that
 * UnitRepository.searchUnits gives for the id (all units for null).
 */
class LoadUnitsUseCase(
    private val unitRepository: UnitRepository
) : UseCase<List<UnitModel>>() {
    private var id: Long? = null

    fun execute(id: Long?): LoadUnitsUseCase {
        this.id = id
        return this
    }

    fun observe(onResult: (Either<ApiError, List<UnitModel>>) -> Unit) = execute(onResult)

    override suspend fun run(): Either<ApiError, List<UnitModel>> {
        val ids = unitRepository.searchUnits(id).map { it.id }.toSet()
        return right(unitRepository.allUnits.filter { it.id in ids }.map { unit ->
            UnitModel(
                id = unit.id,
                name = unit.name,
                iconUrl = unit.iconUrl,
                trackSpeed = unit.trackSpeed,
                userMeasureSystem = unit.measureUnit,
                measureSystem = unit.measureSystem
            )
        })
    }
}

package app.usecase

import app.data.UnitRepository
import app.error.ApiError
import app.model.UnitModel
import app.result.Either
import app.result.UseCase
import app.result.right

/** The units that UnitRepository.searchUnits gives for the id (all units for null), by name and icon. */
class LoadSimpleUnitsUseCase(
    private val unitRepository: UnitRepository
) : UseCase<List<UnitModel>>() {
    private var id: Long? = null

    fun execute(id: Long?): LoadSimpleUnitsUseCase {
        this.id = id
        return this
    }

    fun observe(onResult: (Either<ApiError, List<UnitModel>>) -> Unit) = execute(onResult)

    override suspend fun run(): Either<ApiError, List<UnitModel>> {
        return right(unitRepository.searchUnits(id).map { unit ->
            UnitModel(id = unit.id, name = unit.name, iconUrl = unit.iconUrl)
        })
    }
}

package app.usecase

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.Parameter

/**
 * The parameters of the given units' last messages, by parameter name (one entry a name).
 */
class LastParametersUseCase(
    private val unitRepository: UnitRepository
) : UseCase<Map<String, Parameter>>() {
    private var unitIds: List<Long> = emptyList()

    fun setUnitIds(ids: List<Long>) = apply { unitIds = ids }

    override suspend fun run(): Either<ApiError, Map<String, Parameter>> =
        right(unitRepository.getUnitParameters(unitIds, true).flatten()
            .mapNotNull { p -> p.name?.let { it to p } }.toMap())
}

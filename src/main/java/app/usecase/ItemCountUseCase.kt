/*
 * Widens the repository's unitCount to a Long and wraps it as a success; run has no failure
 * branch.
 */
package app.usecase

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * How many units the monitoring list holds.
 */
class ItemCountUseCase(
    private val itemRepository: UnitRepository
) : UseCase<Long>() {

    override suspend fun run(): Either<ApiError, Long> = right(itemRepository.unitCount.toLong())
}

/*
 * Returns the repository's allUnits list as it stands, wrapped as a success; run has no failure
 * branch.
 */
package app.usecase

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppUnit

/**
 * Every unit of the account.
 */
class GetAllUnits(
    private val itemRepository: UnitRepository
) : UseCase<List<AppUnit>>() {

    override suspend fun run(): Either<ApiError, List<AppUnit>> = right(itemRepository.allUnits)
}

/*
 * Reads the account's unit groups and units from the unit repository and returns both together.
 */
package app.usecase.units

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Group

/**
 * The account's unit groups and all its units.
 */
class GetGroupsAndUnitsUseCase(
    private val unitRepository: UnitRepository
) : UseCase<Pair<List<Group>, List<AppUnit>>>() {

    /**
     * Groups come first in the Pair and units second, and each list is read from the repository
     * separately.
     */
    override suspend fun run(): Either<ApiError, Pair<List<Group>, List<AppUnit>>> =
        right(Pair(unitRepository.groups, unitRepository.allUnits))
}

/*
 * run wraps the repository's groups list as a success. observe only forwards the callback it is
 * given to execute.
 */
package app.usecase

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.Group

/** The account's unit groups. */
class LoadUnitGroupsUseCase(
    private val unitRepository: UnitRepository
) : UseCase<List<Group>>() {

    fun observe(onResult: (Either<ApiError, List<Group>>) -> Unit) = execute(onResult)

    override suspend fun run(): Either<ApiError, List<Group>> = right(unitRepository.groups)
}

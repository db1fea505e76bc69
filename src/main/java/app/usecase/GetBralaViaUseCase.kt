/*
 * Wraps AppPreferences.infoSectionItems as a success, with no failure branch.
 * PrepareUnitInfoUseCase reads the same list for the unit info tab.
 */
package app.usecase

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.InfoSectionItem

/**
 * The stored unit-info sections, in their order.
 */
class GetBralaViaUseCase(
    private val sessionRepository: AppPreferences
) : UseCase<List<InfoSectionItem>>() {

    override suspend fun run(): Either<ApiError, List<InfoSectionItem>> =
        right(sessionRepository.infoSectionItems)
}

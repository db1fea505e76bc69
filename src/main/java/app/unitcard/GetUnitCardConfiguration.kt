/*
 * Exposes the unit card configuration kept in AppPreferences as a Flow of Either, going through
 * the UseCase base's executeUseCase2 wrapper.
 */
package app.unitcard

import app.data.AppPreferences
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.reports.ReportExecutionPropertiesDomain
import app.error.ApiError
import kotlinx.coroutines.flow.Flow
import app.result.Either
import app.result.UseCase

class GetUnitCardConfiguration(
    private val sessionRepository: AppPreferences
) : UseCase<ReportExecutionPropertiesDomain>() {

    fun observeUnitCardConfiguration(): Flow<Either<ApiError, UnitCardConfigurationDomain?>> {
        // The property is read inside the wrapper's block rather than here.
        return executeUseCase2 { sessionRepository.unitCardConfiguration }
    }
}

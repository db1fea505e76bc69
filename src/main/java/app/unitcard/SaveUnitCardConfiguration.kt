/*
 * Writes a unit card configuration into AppPreferences on a coroutine in the UseCase scope, so
 * save returns before the write finishes.
 */
package app.unitcard

import app.data.AppPreferences
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import kotlinx.coroutines.launch
import app.result.UseCase

class SaveUnitCardConfiguration(
    private val sessionRepository: AppPreferences
) : UseCase<Unit>() {

    fun save(unitCardConfiguration: UnitCardConfigurationDomain) {
        scope.launch {
            // The result is collected only to run the flow, then discarded.
            executeUseCase2 { sessionRepository.unitCardConfiguration = unitCardConfiguration }
                .collect(EmptyFlowCollector)
        }
    }
}

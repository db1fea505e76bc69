package app.usecase

import app.data.AppPreferences
import com.jalberix.bravaro.domain.entities.AppUnit

/**
 * The unit whose video the map shows: the selected unit, null when none is selected.
 */
class GetVideoUnitForMapUseCase(private val sessionRepository: AppPreferences) {

    fun getUnit(): AppUnit? = sessionRepository.selectedUnit
}

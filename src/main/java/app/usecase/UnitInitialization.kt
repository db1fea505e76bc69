package app.usecase

import app.data.UnitRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Readies a unit shown in a list row: its state is read once in the background, so the unit's
 * card finds it loaded.
 */
class UnitInitialization(private val unitRepository: UnitRepository) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val initialized = mutableSetOf<Long>()

    fun initialize(unitId: Long) {
        if (!initialized.add(unitId)) return
        scope.launch { unitRepository.getUnitState(unitId) }
    }
}

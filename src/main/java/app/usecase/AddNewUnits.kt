/*
 * Reads the new unit ids and, only when there are any, runs the monitoring update with the held
 * ids plus the new ones, each marked true; otherwise it succeeds with nothing done.
 */
package app.usecase

import app.data.AppPreferences
import app.data.UnitRepository
import app.monitoring.newUnitIds
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** Puts the account's new units into the monitoring list, beside the units it holds. */
class AddNewUnits(
    private val unitRepository: UnitRepository,
    private val preferences: AppPreferences,
    private val updateMonitoringUnits: UpdateMonitoringUnits
) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> {
        val ids = newUnitIds(unitRepository, preferences)
        // Held ids 1 and 2 with new id 3 give {1=true, 2=true, 3=true}.
        if (ids.isNotEmpty()) return updateMonitoringUnits.update((unitRepository.getUnits(false).map { it.id } + ids).associateWith { true }, false).run()
        return right(Unit)
    }
}

package app.usecase

import app.data.AppPreferences
import app.data.UnitRepository
import app.monitoring.newUnitIds
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** Declines the account's new units, so they are no longer offered for the monitoring list. */
class ClearNewUnits(
    private val unitRepository: UnitRepository,
    private val preferences: AppPreferences
) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> {
        val ids = newUnitIds(unitRepository, preferences)
        if (ids.isNotEmpty()) preferences.setUnitIds(ids, false)
        return right(Unit)
    }
}

/*
 * Use case that, once told by onEmpty that the monitoring list is empty, stores the account's
 * unmonitored and unremoved unit ids as the monitored list.
 */
package app.monitoring

import app.data.AppPreferences
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** When the monitoring list is empty, puts the account's new units into it. */
class AddUnitsIfEmpty(
    private val unitRepository: UnitRepository,
    private val preferences: AppPreferences
) : UseCase<Unit>() {

    private var empty = false

    /**
     * Sets the flag that run reads; without it run does nothing, and the value stays set for later
     * runs.
     */
    fun onEmpty(empty: Boolean): AddUnitsIfEmpty {
        this.empty = empty
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {
        if (empty) {
            val ids = newUnitIds(unitRepository, preferences)
            if (ids.isNotEmpty()) preferences.setUnitIds(ids, true)
        }
        return right(Unit)
    }
}

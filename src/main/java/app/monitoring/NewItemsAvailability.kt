package app.monitoring

import app.data.AppPreferences
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * Whether the account holds units that are neither in the monitoring list nor removed from it.
 * checkAvailability(true) counts them only while the monitoring list is empty.
 */
class NewItemsAvailability(
    private val unitRepository: UnitRepository,
    private val preferences: AppPreferences
) : UseCase<Boolean>() {

    private var onlyWhenEmpty = false

    fun checkAvailability(onlyWhenEmpty: Boolean): NewItemsAvailability {
        this.onlyWhenEmpty = onlyWhenEmpty
        return this
    }

    override suspend fun run(): Either<ApiError, Boolean> {
        if (onlyWhenEmpty && preferences.getUnitIds(false, false).isNotEmpty()) return right(false)
        return right(newUnitIds(unitRepository, preferences).isNotEmpty())
    }
}

/** Ids of the account's units that are neither monitored nor removed from monitoring. */
fun newUnitIds(unitRepository: UnitRepository, preferences: AppPreferences): List<Long> {
    val known = preferences.getUnitIds(false, false) + preferences.getUnitIds(false, true)
    return unitRepository.allUnits.map { it.id }.filterNot { it in known }
}

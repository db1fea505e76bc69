package app.usecase

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** Puts units into (true) or takes them out of (false) the monitoring list. */
class UpdateMonitoringUnits(private val preferences: AppPreferences) : UseCase<Unit>() {

    private var flags: Map<Long, Boolean> = emptyMap()

    fun update(flags: Map<Long, Boolean>, monitoringMode: Boolean): UpdateMonitoringUnits {
        this.flags = flags
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {
        flags.entries.groupBy({ it.value }, { it.key }).forEach { (selected, ids) -> preferences.setUnitIds(ids, selected) }
        return right(Unit)
    }
}

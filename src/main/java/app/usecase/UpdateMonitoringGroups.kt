package app.usecase

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.Group

/** Puts the units of groups into (true) or takes them out of (false) the monitoring list. */
class UpdateMonitoringGroups(private val preferences: AppPreferences) : UseCase<Unit>() {

    private var flags: Map<Group, Boolean> = emptyMap()

    operator fun invoke(flags: Map<Group, Boolean>, monitoringMode: Boolean): UpdateMonitoringGroups {
        this.flags = flags
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {
        flags.entries.groupBy({ it.value }, { it.key.unitIds }).forEach { (selected, ids) -> preferences.setUnitIds(ids.flatten(), selected) }
        return right(Unit)
    }
}

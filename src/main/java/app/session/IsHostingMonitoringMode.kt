package app.session

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** Whether the monitoring list is in its editing (selection) mode. */
class IsHostingMonitoringMode(private val preferences: AppPreferences) : UseCase<Boolean>() {
    override suspend fun run(): Either<ApiError, Boolean> = right(preferences.isSelectionMode)
}

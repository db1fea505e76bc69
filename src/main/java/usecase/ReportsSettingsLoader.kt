package usecase

import app.data.ReportRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * The unit's longest interval between messages (s) from its reports settings, the gap after which
 * the track player breaks the moving status; 1800 s when the settings fail or give none.
 */
class ReportsSettingsLoader(private val reportRepository: ReportRepository) : UseCase<Int>() {
    private var unitId: Long = 0L

    fun prepare(unitId: Long): ReportsSettingsLoader {
        this.unitId = unitId
        return this
    }

    override suspend fun run(): Either<ApiError, Int> =
        right(reportRepository.getReportsSettings(unitId)?.maxMessagesInterval ?: DEFAULT_INTERVAL_SEC)

    fun enqueue(callback: (Int) -> Unit) {
        execute { result -> result.fold({ callback(DEFAULT_INTERVAL_SEC) }, { callback(it) }) }
    }

    private companion object {
        const val DEFAULT_INTERVAL_SEC = 30 * 60
    }
}

package app.usecase

import app.batch.BatchRemote
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal

/**
 * Puts units into (true) or takes them out of (false) the monitoring list: the units kept are
 * stored as the list, and the server stops sending the data of the units taken out and keeps the
 * new list in the user's settings.
 */
class UpdateMonitoringUnits(
    private val sessionLocal: SessionLocal,
    private val batchRemote: BatchRemote,
) : UseCase<Unit>() {

    private var flags: Map<Long, Boolean> = emptyMap()

    fun update(flags: Map<Long, Boolean>, monitoringMode: Boolean): UpdateMonitoringUnits {
        this.flags = flags
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {
        val kept = flags.filterValues { it }.keys.toList()
        sessionLocal.saveMonitoringUnits(kept, true)
        batchRemote.updateMonitoring(
            sessionLocal.userId(), emptyList(), flags.filterValues { !it }.keys.toList(), kept,
            sessionLocal.monitoringMode, sessionLocal.sid(), false
        )
        return right(Unit)
    }
}

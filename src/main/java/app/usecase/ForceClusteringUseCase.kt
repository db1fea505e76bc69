package app.usecase

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal

/**
 * Turns grouping of nearby units on, as the map offers it when it shows many units, and records
 * that it was turned on for the user, so that the map does not offer it again.
 */
class ForceClusteringUseCase(
    private val sessionLocal: SessionLocal
) : UseCase<Unit>() {

    override suspend fun run(): Either<ApiError, Unit> {
        val settings = sessionLocal.settings
        sessionLocal.saveSettings(settings.copy(isClustering = true, isClusteringAlreadyChangedAutomatically = true))
        return right(Unit)
    }
}

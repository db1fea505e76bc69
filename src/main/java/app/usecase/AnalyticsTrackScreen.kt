package app.usecase

import app.data.AnalyticsTracker
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AnalyticsEvent

/**
 * Logs that a screen was opened, as an event named by its path ("path_tracks", ...):
 * `analyticsTrackScreen.forPath(path).execute { }`.
 */
class AnalyticsTrackScreen(
    private val analyticsTracker: AnalyticsTracker,
    private val path: String? = null
) : UseCase<Unit>() {

    fun forPath(path: String): AnalyticsTrackScreen = AnalyticsTrackScreen(analyticsTracker, path)

    override suspend fun run(): Either<ApiError, Unit> {
        path?.let { analyticsTracker.logEvent(AnalyticsEvent(it)) }
        return right(Unit)
    }
}

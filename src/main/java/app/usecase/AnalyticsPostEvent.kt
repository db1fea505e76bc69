package app.usecase

import app.data.AnalyticsTracker
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AnalyticsEvent

/**
 * Logs one analytics event. `analyticsPostEvent(event).execute { }`: each call gives its own use
 * case, so a second event posted at once does not cancel the first.
 */
class AnalyticsPostEvent(
    private val analyticsTracker: AnalyticsTracker,
    private val event: AnalyticsEvent? = null
) : UseCase<Unit>() {

    operator fun invoke(event: AnalyticsEvent): AnalyticsPostEvent = AnalyticsPostEvent(analyticsTracker, event)

    override suspend fun run(): Either<ApiError, Unit> {
        event?.let { analyticsTracker.logEvent(it) }
        return right(Unit)
    }
}

package location

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Starts (listen(true)) or stops (listen(false)) following the device's location. */
class ListenLocationUseCase(
    private val tracker: LocationTracker,
    private val enabled: Boolean = true
) : UseCase<Unit>() {

    fun listen(enabled: Boolean) = ListenLocationUseCase(tracker, enabled)

    override suspend fun run(): Either<ApiError, Unit> {
        // Location updates are delivered on the main looper.
        withContext(Dispatchers.Main) { if (enabled) tracker.start() else tracker.stop() }
        return right(Unit)
    }
}

package auth

import app.data.AppPreferences
import app.result.Either
import app.result.UseCase
import app.result.right
import app.error.ApiError

class SaveSession(
    private val sessionRepository: AppPreferences
) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> {
        with(sessionRepository) {
            // Passes the value read by getTimeZone to setMapStyle; this use case always returns
            // right.
            setMapStyle(getTimeZone())
        }
        return right(Unit)
    }
}

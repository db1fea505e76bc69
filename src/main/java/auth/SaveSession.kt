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
            // Stores the value read by getTimeZone as mapStyle; this use case always returns
            // right.
            mapStyle = getTimeZone()
        }
        return right(Unit)
    }
}

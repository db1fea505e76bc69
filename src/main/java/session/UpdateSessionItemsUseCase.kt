package session

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** Reloads the session's items (units, groups and their settings) from the session store. */
class UpdateSessionItemsUseCase(private val sessionRepository: AppPreferences) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> {
        sessionRepository.refresh()
        return right(Unit)
    }
}

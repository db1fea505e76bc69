/*
 * Checks the stored token: an empty one gives left(ApiError.EmptyToken); otherwise the same token
 * is written back through setToken and the result is right.
 */
package auth

import app.data.AppPreferences
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import app.error.ApiError

class ValidateSessionToken(
    private val sessionRepository: AppPreferences
) : UseCase<Unit>() {

    override suspend fun run(): Either<ApiError, Unit> {
        val currentSession = sessionRepository.getToken()
        return when {
            currentSession.isEmpty() -> left(ApiError.EmptyToken)
            else -> {
                sessionRepository.setToken(currentSession)
                right(Unit)
            }
        }
    }

}

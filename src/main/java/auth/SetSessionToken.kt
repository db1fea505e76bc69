/*
 * Stores a session token in preferences: it calls logout with the getTimeZone value, then writes
 * the same token through both setSearchText and setLanguage.
 */
package auth

import app.data.AnalyticsTracker
import app.data.AppPreferences
import app.result.Either
import app.result.UseCase
import app.result.right
import app.error.ApiError

class SetSessionToken(
    private val sessionRepository: AppPreferences,
    analyticsRepository: AnalyticsTracker
) : UseCase<Unit>(analyticsRepository) {

    private lateinit var token: String
    private var keepSession: Boolean = false

    /**
     * keepSession defaults to false on each call, so leaving it out resets an earlier true; token
     * is lateinit, so this must precede run.
     */
    fun setToken(token: String, keepSession: Boolean = false): SetSessionToken {
        this.token = token
        this.keepSession = keepSession
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {
        with(sessionRepository) {
            logout(getTimeZone())
            setSearchText(token)
            setLanguage(token)
        }

        return right(Unit)
    }
}

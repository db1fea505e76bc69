/*
 * Stores a hash in preferences after calling logout with the getTimeZone value; the analytics
 * tracker is only handed to the UseCase constructor.
 */
package auth

import app.data.AnalyticsTracker
import app.data.AppPreferences
import app.result.Either
import app.result.UseCase
import app.result.right
import app.error.ApiError

class SetSessionHash(
    private val sessionRepository: AppPreferences,
    analyticsRepository: AnalyticsTracker
) : UseCase<Unit>(analyticsRepository) {

    private lateinit var hash: String

    fun setHash(hash: String): SetSessionHash {
        this.hash = hash
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {

        with(sessionRepository) {
            // logout runs first and setSearchFilter then stores the hash; setHash must come before
            // run because hash is lateinit.
            logout(getTimeZone())
            setSearchFilter(hash)
        }

        return right(Unit)
    }
}

/*
 * Use case that sends an Int to the user message repository with the session's last sync time and
 * user name, answering Unit.
 */
package geofence.actions

import app.data.AppPreferences
import app.data.UserMessageRepository
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import app.error.ApiError

class IntegerUpdateAction (
        private val session: AppPreferences,
        private val userMessagesRepository: UserMessageRepository
) : UseCase<Unit>() {
    private var value: Int? = null

    fun setValue(value: Int) = apply { this.value = value }

    /**
     * Without a prior setValue, nothing is sent and the result is ApiError.Unknown; a set value is
     * reused by later runs.
     */
    override suspend fun run(): Either<ApiError, Unit> =
            value?.let { m ->
                userMessagesRepository.sendMessage(m, session.lastSyncTime, session.userName)
                right(Unit)
            }
            ?: left(ApiError.Unknown)
}

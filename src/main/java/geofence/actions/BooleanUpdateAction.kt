/*
 * Use case that loads user messages for a Boolean plus the session's last sync time and user name.
 * setFlag must be called before run.
 */
package geofence.actions

import app.data.AppPreferences
import app.data.UserMessageRepository
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import com.jalberix.bravaro.domain.entities.UserMessage
import app.error.ApiError

class BooleanUpdateAction(
        private val session: AppPreferences,
        private val userMessagesRepository: UserMessageRepository
) : UseCase<List<UserMessage>>() {
    private var flag: Boolean? = null

    /**
     * Returns this action, so it can be chained straight into execute; the flag stays set for
     * later runs.
     */
    fun setFlag(value: Boolean) = apply { flag = value }

    /**
     * With no flag set, nothing is loaded and the result is ApiError.Unknown.
     */
    override suspend fun run(): Either<ApiError, List<UserMessage>> =
            flag?.let { m -> right(userMessagesRepository.getUserMessages(m, session.lastSyncTime, session.userName)) }
            ?: left(ApiError.Unknown)
}

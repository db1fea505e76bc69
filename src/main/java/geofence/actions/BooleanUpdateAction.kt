package geofence.actions

import app.data.AppPreferences
import app.data.UserMessageRepository
import app.result.UseCase
import app.result.left
import app.result.right
import failure.ApiError

class BooleanUpdateAction(
        private val session: AppPreferences,
        private val userMessagesRepository: UserMessageRepository
) : UseCase<Unit, Unit>() {
    private var flag: Boolean? = null

    fun setFlag(value: Boolean) = apply { flag = value }

    /**
     * Fails with ApiError.Unknown until setFlag is called; the flag stays set for later runs.
     */
    override suspend fun run(): Any? =
            flag?.let { m -> right(userMessagesRepository.getUserMessages(m, session.getLastSyncTime(), session.getUserName())) }
            ?: left(ApiError.Unknown)
}

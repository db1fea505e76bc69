package geofence.actions

import app.data.AppPreferences
import app.data.UserMessageRepository
import app.result.UseCase
import app.result.left
import app.result.right
import failure.ApiError

class IntegerUpdateAction (
        private val session: AppPreferences,
        private val userMessagesRepository: UserMessageRepository
) : UseCase<Unit, Unit>() {
    private var value: Int? = null

    fun setValue(value: Int) = apply { this.value = value }

    /**
     * Fails with ApiError.Unknown until setValue is called; otherwise the message is sent.
     */
    override suspend fun run(): Any? =
            value?.let { m ->
                userMessagesRepository.sendMessage(m, session.getLastSyncTime(), session.getUserName())
                // The send result is discarded; success always carries Unit.
                right(Unit)
            }
            ?: left(ApiError.Unknown)
}

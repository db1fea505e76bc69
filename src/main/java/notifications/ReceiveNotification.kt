package notifications

import app.data.NotificationRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import com.jalberix.bravaro.domain.entities.NotificationMessage

/**
 * Stores a notification message that arrived by push.
 */
class ReceiveNotification(
    private val notificationRepository: NotificationRepository
) : UseCase<Unit>() {
    private var message: NotificationMessage? = null

    // A new run per message: execute() cancels a run still going, and a second push would
    // otherwise replace the first one's message before it is stored.
    fun receive(message: NotificationMessage) = ReceiveNotification(notificationRepository).also { it.message = message }

    override suspend fun run(): Either<ApiError, Unit> =
        message?.let { right(notificationRepository.updateMessage(it)) } ?: left(ApiError.Unknown)
}

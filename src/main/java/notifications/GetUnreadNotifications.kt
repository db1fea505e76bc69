package notifications

import app.data.NotificationRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.NotificationMessage

/**
 * The latest stored notification messages of the current user, at most limit of them.
 */
class GetUnreadNotifications(
    private val notificationRepository: NotificationRepository
) : UseCase<List<NotificationMessage>>() {
    private var limit: Int? = null

    fun fetch(limit: Int) = apply { this.limit = limit }

    override suspend fun run(): Either<ApiError, List<NotificationMessage>> =
        right(notificationRepository.getMessagesByLimit(limit))
}

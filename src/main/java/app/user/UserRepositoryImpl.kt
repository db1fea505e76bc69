package app.user

import app.data.NotificationSender
import app.session.SessionLocal

/**
 * The user repository, seen as a NotificationSender.
 */
class UserRepositoryImpl(
    private val sessionLocal: SessionLocal,
    private val userRemote: UserRemote
) : NotificationSender {

    // Nothing in the app calls this and the server has no such call, so nothing is sent.
    override fun sendNotification(id: Long, title: String, type: String) {
    }
}

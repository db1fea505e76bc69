package app.usermessages

import app.data.UserMessageRepository
import app.event.EventPublisher
import com.jalberix.bravaro.domain.entities.UserMessage

/** The user messages kept on the device: new ones are added unread, reads filter them by time and text. */
class UserMessagesRepositoryImpl(
    private val userMessagesLocal: UserMessagesLocal,
    private val eventObservable: EventPublisher
) : UserMessageRepository {

    /** Keeps a message of the given type (its id) at time id (seconds) with text as its body. */
    override fun sendMessage(type: Int, id: Long, text: String) {
        userMessagesLocal.save(userMessagesLocal.messages + UserMessage(messageId = type, body = text, time = id, isRead = false))
    }

    /** Messages from time id on (seconds) whose head or body holds query, newest first when reverse. */
    override fun getUserMessages(reverse: Boolean, id: Long, query: String): List<UserMessage> {
        val found = userMessagesLocal.messages.filter { (it.time ?: 0L) >= id }
            .filter { query.isEmpty() || it.head.orEmpty().contains(query, true) || it.body.orEmpty().contains(query, true) }
            .sortedBy { it.time ?: 0L }
        return if (reverse) found.reversed() else found
    }
}

package app.usermessages

import app.data.UserMessageRepository
import app.event.EventPublisher
import com.jalberix.bravaro.domain.entities.UserMessage

/** The user messages kept on the device: a read mark is kept with its message; reads give them in time order. */
class UserMessagesRepositoryImpl(
    private val userMessagesLocal: UserMessagesLocal,
    private val eventObservable: EventPublisher
) : UserMessageRepository {

    /** Marks the message with id [type] as read (its callers pass the sync time and user name along). */
    override fun sendMessage(type: Int, id: Long, text: String) {
        userMessagesLocal.save(userMessagesLocal.messages.map { if (it.messageId == type) it.copy(isRead = true) else it })
    }

    /** The stored messages, oldest first, newest first when reverse. */
    override fun getUserMessages(reverse: Boolean, id: Long, query: String): List<UserMessage> {
        val found = userMessagesLocal.messages.sortedBy { it.time ?: 0L }
        return if (reverse) found.reversed() else found
    }
}

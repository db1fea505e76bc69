package app.usermessages

import com.jalberix.bravaro.domain.entities.UserMessage

/** The user messages kept on the device, oldest first. */
interface UserMessagesLocal {
    val messages: List<UserMessage>
    fun save(messages: List<UserMessage>)
}

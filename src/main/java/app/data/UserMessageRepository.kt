/*
 * Sends a typed message to an id and reads user messages for an id and query, optionally reversed.
 */
package app.data

import com.jalberix.bravaro.domain.entities.UserMessage

interface UserMessageRepository {
    fun sendMessage(type: Int, id: Long, text: String)
    fun getUserMessages(reverse: Boolean, id: Long, query: String): List<UserMessage>
}

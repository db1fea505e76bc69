/*
 * Immutable state the message screen draws; by default it holds no messages, server time or
 * selected message.
 */
package app.messages

import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.UserMessage

data class UserMessageUiState(
    val loading: Boolean = false,
    val userMessages: List<UserMessage> = emptyList(),
    val serverTime: ServerTime? = null,
    val userMessageToRead: UserMessage? = null,
)

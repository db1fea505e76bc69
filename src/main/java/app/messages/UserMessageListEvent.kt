/*
 * Events the message list screen sends upward: its start, its teardown, and opening one message.
 */
package app.messages

import com.jalberix.bravaro.domain.entities.UserMessage

sealed interface UserMessageListEvent {
    object InitEvent : UserMessageListEvent
    object DisposeEvent : UserMessageListEvent
    data class ReadUserMessage(val userMessage: UserMessage) : UserMessageListEvent
}

/*
 * Holds the message list screen's state in a StateFlow and updates it from UI events. Init turns
 * loading on, subscribes to two event types that each reload the list, and then loads the
 * messages. A successful load stores the messages newest first and then fetches the server time,
 * which ends loading. Subscription ids are kept, so repeated init calls subscribe only once and
 * dispose removes both subscriptions. Reading a message records it in the state and, when the
 * message has an id, reports it as read.
 */
package app.messages

import androidx.lifecycle.ViewModel
import app.event.EventSubscriber
import app.event.EventType
import app.usecase.GetServerTimeUseCase
import com.jalberix.bravaro.domain.entities.UserMessage
import geofence.actions.BooleanUpdateAction
import geofence.actions.IntegerUpdateAction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class MessagesViewModel(
    private val loadUserMessages: BooleanUpdateAction,
    private val loadServerTime: GetServerTimeUseCase,
    private val markUserMessageAsRead: IntegerUpdateAction,
    private val eventSubscriber: EventSubscriber
) : ViewModel() {

    /**
     * Every update copies the current value, so fields not named in a copy call keep their
     * previous values.
     */
    private val mutableState = MutableStateFlow(UserMessageUiState())
    val state = mutableState.asStateFlow()

    /**
     * Non-null while subscribed. It is checked before subscribing and reset after unsubscribing,
     * so each event type has at most one live subscription.
     */
    private var avlEventSubscription: String? = null
    private var removedEventSubscription: String? = null


    fun onUiEvent(uiEvent: UserMessageListEvent) {
        when (uiEvent) {
            UserMessageListEvent.DisposeEvent -> unsubscribeAll()
            UserMessageListEvent.InitEvent -> onRefresh()
            is UserMessageListEvent.ReadUserMessage -> markAsRead(uiEvent.userMessage)
        }
    }

    private fun unsubscribeAll() {
        unsubscribeAvlEvents()
        unsubscribeRemovedEvents()
    }

    private fun onRefresh() {
        mutableState.value = state.value.copy(loading = true)
        subscribeAvlEvents()
        subscribeRemovedEvents()
        loadUserMessages()
    }

    /**
     * Both outcomes clear loading; a failure leaves any earlier serverTime in place.
     */
    private fun loadServerTime() {
        loadServerTime.execute {
            it.fold(
                ifLeft = {
                    mutableState.value = state.value.copy(
                        loading = false
                    )
                },
                { serverTime ->
                    mutableState.value = state.value.copy(
                        loading = false,
                        serverTime = serverTime
                    )
                })
        }
    }

    private fun loadUserMessages() {
        // The injected action has the same name as this method; here the name refers to the
        // property, so the reload runs through that action.
        loadUserMessages
            .setFlag(false)
            .execute {
                // On success, loading stays on until loadServerTime finishes, while a failure ends
                // it at once. The list is sorted by time ascending and then reversed, so times [5,
                // 9, 7] become [9, 7, 5].
                it.fold(
                    ifLeft = {
                        mutableState.value = state.value.copy(
                            loading = false
                        )
                    },
                    ifRight = { userMessages ->
                        mutableState.value = state.value.copy(
                            userMessages = userMessages.sortedBy { msg -> msg.time }.reversed()
                        )
                        loadServerTime()
                    }
                )
            }
    }

    private fun markAsRead(message: UserMessage) {
        mutableState.value = state.value.copy(
            userMessageToRead = message
        )
        // A message without an id is only stored as userMessageToRead; the result of the read call
        // is ignored.
        message.messageId?.let { id ->
            markUserMessageAsRead
                .setValue(id.toInt()).execute {}
        }
    }

    private fun subscribeAvlEvents() {
        if (avlEventSubscription == null) {
            avlEventSubscription = eventSubscriber.subscribe(
                EventType.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS
            ) {
                loadUserMessages()
            }
        }
    }

    private fun subscribeRemovedEvents() {
        if (removedEventSubscription == null) {
            removedEventSubscription = eventSubscriber.subscribe(
                EventType.CMS_MESSAGES_REMOVED
            ) {
                loadUserMessages()
            }
        }
    }

    private fun unsubscribeAvlEvents() {
        avlEventSubscription?.let {
            eventSubscriber.unsubscribe(it)
            avlEventSubscription = null
        }
    }

    private fun unsubscribeRemovedEvents() {
        removedEventSubscription?.let {
            eventSubscriber.unsubscribe(it)
            removedEventSubscription = null
        }
    }


}

/*
 * Provides an in-process event bus built on one shared flow. publish emits from a coroutine in a
 * private background scope. Each subscribe call starts its own collector coroutine, which runs the
 * listener for matching events, and stores it under a random UUID. unsubscribe cancels that
 * coroutine. The SupervisorJob means one failing coroutine does not cancel the others.
 */
package app.event

import java.util.UUID
import java.util.logging.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

internal class EventManager : EventPublisher, EventSubscriber {

    /**
     * Has no replay and no buffer, so an event published while nobody is collecting is lost.
     */
    private val eventChannel = MutableSharedFlow<EventType>()
    private var debugEnabled = false
    private val logger = Logger.getGlobal()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Keyed by the id that subscribe returns. unsubscribe uses only the Job.
     */
    private val subscriptions = mutableMapOf<String, Pair<Flow<EventType>, Job>>()

    private fun listenChannel(event: EventType, listener: () -> Unit): Pair<Flow<EventType>, Job> {
        // This filtered flow is returned, but the collector below reads eventChannel directly and
        // checks equality itself.
        val flow = eventChannel
            .filter { it == event }

        // Collecting a shared flow never completes; the job ends only when cancelled on unsubscribe.
        val subscription = scope.launch {
            if (debugEnabled) logger.info("EventManager: start listenChannel start Event:${event.name}")
            eventChannel.collect {
                if (it == event) listener()
            }
        }

        return flow to subscription
    }

    override fun publish(event: EventType) {
        if (debugEnabled) logger.info("EventManager: notify event = $event")
        // Delivery happens after publish returns. Each event gets its own coroutine on
        // Dispatchers.Default, so two quick publishes may arrive in either order.
        scope.launch {
            eventChannel.resetReplayCache()
            eventChannel.emit(event)
            if (debugEnabled) logger.info("EventManager: send event = $event")
        }
    }

    override fun subscribe(event: EventType, listener: () -> Unit): String {
        if (debugEnabled) logger.info("EventManager: subscribe to event = $event")
        val subscription = listenChannel(event, listener)

        val id = UUID.randomUUID().toString()
        if (debugEnabled) logger.info("EventManager: create id = $id")
        subscriptions[id] = subscription

        return id
    }

    override fun unsubscribe(subscriberId: String) {
        if (debugEnabled) logger.info("EventManager: start unsubscribe. id = $subscriberId")
        // Unknown or already removed ids are ignored.
        if (subscriptions.containsKey(subscriberId)) {
            val subscription = subscriptions.remove(subscriberId)!!
            subscription.second.cancel()
        }
    }
}

package app.ui2

import app.event.EventSubscriber
import app.event.EventType
import lu.f1_2
import lu.q0_2
import lu.w2_2
import wn.BasePresenter
import wn.MvpView

internal open class SubscriptionPresenter<V : MvpView>(
    private val subscriber: EventSubscriber
) : BasePresenter<V>() {

    var sessionRestoredAction: () -> Unit = {}

    protected val scope = q0_2.a(f1_2.c().m0(w2_2.b()))

    /**
     * Maps each event to the id returned by the subscriber; holds at most one subscription per
     * event.
     */
    private var subscriptions = mutableMapOf<EventType, String>()

    fun runIfNotSubscribed(event: EventType, onEvent: () -> Unit) {
        if (subscriptions[event] == null) onEvent()
    }

    /**
     * A repeat call for an already subscribed event is ignored, and the first callback stays in
     * place.
     */
    fun subscribe(event: EventType, onEvent: () -> Unit) {
        if (subscriptions[event] == null)
            subscriptions[event] = subscriber.subscribe(event) {
                onEvent()
            }
    }

    fun unsubscribe(event: EventType) {
        if (subscriptions[event] != null) {
            subscriber.unsubscribe(subscriptions[event]!!)
            subscriptions.remove(event)
        }
    }

    fun unsubscribeAll() {
        subscriptions.forEach {
            subscriber.unsubscribe(it.value)
        }
        subscriptions.clear()
    }

    override fun destroy() {
        super.destroy()
        q0_2.d(scope)
    }

    override fun onStop() {
        super.onStop()
        // Also drops SESSION_RESTORED; onAttachView subscribes to it again.
        unsubscribeAll()
    }

    override fun onAttachView(view: V) {
        super.onAttachView(view)
        // Guarded like subscribe, so attaching again does not register a second SESSION_RESTORED
        // callback.
        if (subscriptions[EventType.SESSION_RESTORED] == null)
            subscriptions[EventType.SESSION_RESTORED] =
                subscriber.subscribe(EventType.SESSION_RESTORED) {
                    sessionRestoredAction()
                }
    }
}

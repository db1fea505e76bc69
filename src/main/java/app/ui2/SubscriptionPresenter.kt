/*
 * Presenter base that keeps at most one event subscription per EventType, storing the id the
 * subscriber returns so the subscription can be cancelled later. Attaching a view subscribes to
 * SESSION_RESTORED, which calls sessionRestoredAction. onStop drops every subscription, including
 * that one, so it is renewed on the next attach. destroy cancels the scope that schedule uses,
 * which stops delays still waiting.
 */
package app.ui2

import app.event.EventSubscriber
import app.event.EventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.mvp.BasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

open class SubscriptionPresenter<V : MvpView>(
    private val subscriber: EventSubscriber
) : BasePresenter<V>() {

    /**
     * Read when the event fires, so a later assignment still takes effect.
     */
    var sessionRestoredAction: () -> Unit = {}

    /**
     * SupervisorJob keeps one failing scheduled action from cancelling the others.
     */
    protected val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * A present entry means the type is subscribed, and its value is the id passed to unsubscribe.
     */
    private var subscriptions = mutableMapOf<EventType, String>()

    fun runIfNotSubscribed(event: EventType, onEvent: () -> Unit) {
        // Lets callers run work directly when no subscription for that type would deliver it.
        if (subscriptions[event] == null) onEvent()
    }

    fun subscribe(event: EventType, onEvent: () -> Unit) {
        // A repeat call for a type that is already subscribed is ignored and keeps the first
        // callback.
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

    /**
     * Runs action once on the main thread, SCHEDULE_PERIOD_MS from now, unless the presenter is
     * destroyed first. An action that schedules itself again repeats at that period.
     */
    fun schedule(action: () -> Unit) {
        scope.launch {
            delay(SCHEDULE_PERIOD_MS)
            action()
        }
    }

    override fun destroy() {
        super.destroy()
        scope.cancel()
    }

    override fun onStop() {
        super.onStop()
        unsubscribeAll()
    }

    override fun onAttachView(view: V) {
        super.onAttachView(view)
        if (subscriptions[EventType.SESSION_RESTORED] == null)
            subscriptions[EventType.SESSION_RESTORED] =
                subscriber.subscribe(EventType.SESSION_RESTORED) {
                    sessionRestoredAction()
                }
    }

    companion object {
        /**
         * 4 × 60 × 1000 = 240000 ms, which is four minutes.
         */
        const val SCHEDULE_PERIOD_MS = 4 * 60 * 1000L
    }
}

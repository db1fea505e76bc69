/*
 * Owns one EventManager and exposes it as both publisher and subscriber, so both sides share the
 * same event flow.
 */
package app.event

class EventManagerHolder {

    private val manager = EventManager()

    val publisher: EventPublisher
        get() = manager

    val subscriber: EventSubscriber
        get() = manager
}

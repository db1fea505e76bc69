/*
 * Registers listeners by event type. The returned id is later passed to unsubscribe.
 */
package app.event

interface EventSubscriber {

    fun subscribe(event: EventType, listener: () -> Unit): String

    fun unsubscribe(subscriberId: String)
}

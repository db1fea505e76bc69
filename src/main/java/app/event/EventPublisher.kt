/*
 * Sends an event to every listener currently subscribed to it.
 */
package app.event

interface EventPublisher {

    fun publish(event: EventType)
}

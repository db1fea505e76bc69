/*
 * Sends each event to every listener in the order they were added. A listener added twice receives
 * each event twice and needs two removals.
 */
package app.ui2

class EventDispatcher {

    private val listeners = mutableListOf<EventListener>()

    fun dispatch(event: AppModule) = listeners.forEach { it.onEvent(event) }

    fun addListener(listener: EventListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: EventListener) {
        listeners.remove(listener)
    }
}

package app.ui2

/**
 * Receives each event that an EventDispatcher sends.
 */
interface EventListener {
    fun onEvent(event: AppModule)
}

package app.analytics

/**
 * Receives analytics events reported by the app's parts. Listeners are registered once, at start
 * (AnalyticsInitializer), and kept for the life of the process.
 */
interface AnalyticsListener {

    fun onEvent(event: String, parameter: String, value: String)

    companion object {
        private val listeners = mutableListOf<AnalyticsListener>()

        fun register(listener: AnalyticsListener) {
            listeners.add(listener)
        }
    }
}

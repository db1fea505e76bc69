/*
 * Bridges analytics events to the tracker: initialize registers a listener with AnalyticsListener
 * that forwards each event name, parameter and value to the given repository as an AnalyticsEvent.
 */
package initializers

import app.analytics.AnalyticsListener
import app.data.AnalyticsTracker
import com.jalberix.bravaro.domain.entities.AnalyticsEvent

/**
 * Initialises listeners of analytics events
 */
class AnalyticsInitializer(val analyticsRepository: AnalyticsTracker) : Initializer {

    override fun initialize() {
        AnalyticsListener.register(
            object : AnalyticsListener {
                override fun onEvent(event: String, parameter: String, value: String) {
                    analyticsRepository.logEvent(AnalyticsEvent(event, parameter, value))
                }
            }
        )
    }
}

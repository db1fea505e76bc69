/*
 * Contract for logging analytics events, setting the login and clearing the tracker.
 */
package app.data

import com.jalberix.bravaro.domain.entities.AnalyticsEvent

interface AnalyticsTracker {

    fun logEvent(event: AnalyticsEvent)

    fun setLogin(login: String)

    fun clear()
}

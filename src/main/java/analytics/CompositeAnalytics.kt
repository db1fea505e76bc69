/*
 * Forwards every analytics call to each tracker in its list, in list order, so callers talk to one
 * AnalyticsApi while every backend in the list receives the same data.
 */
package analytics

import analytics2.AnalyticsApi
import android.content.Context

class CompositeAnalytics(
    context: Context,
    enabled: Boolean,
    debugMode: Boolean,
    testMode: Boolean
) : AnalyticsApi {

    /**
     * Built once at construction; the Firebase tracker gets the same enabled flag, so collection
     * switching happens inside that tracker rather than here.
     */
    private var trackers: List<AnalyticsApi> = listOf<AnalyticsApi>(
        FirebaseAnalyticsTracker(context, enabled)
    )

    override fun setUserProperty(propertyName: String, value: String) {
        for (i in trackers.indices) {
            trackers[i].setUserProperty(propertyName, value)
        }
    }

    override fun setScreenActive(screenName: String, isActive: Boolean) {
        for (i in trackers.indices) {
            trackers[i].setScreenActive(screenName, isActive)
        }
    }

    override fun setUserId(userId: String) {
        for (i in trackers.indices) {
            trackers[i].setUserId(userId)
        }
    }

    override fun postEvent(event: String, paramName: String?, paramValue: String?) {
        for (i in trackers.indices) {
            trackers[i].postEvent(event, paramName, paramValue)
        }
    }
}

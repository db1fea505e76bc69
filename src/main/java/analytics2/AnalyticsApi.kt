package analytics2

/**
 * An analytics back end: user properties, screens and events.
 */
interface AnalyticsApi {
    fun setUserProperty(propertyName: String, value: String)

    fun setScreenActive(screenName: String, isActive: Boolean)

    fun setUserId(userId: String)

    fun postEvent(event: String, paramName: String?, paramValue: String?)
}

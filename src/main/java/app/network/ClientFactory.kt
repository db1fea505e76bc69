/*
 * Builds a CompositeAnalytics, exposed as an AnalyticsApi, from the context and the three flags
 * passed to the constructor.
 */
package app.network

import android.content.Context
import analytics.CompositeAnalytics
import analytics2.AnalyticsApi

class ClientFactory(private val context: Context, private val enableCache: Boolean,
                    private val enableRetry: Boolean, private val enableLogging: Boolean) {

    fun createClient(): AnalyticsApi {
        return CompositeAnalytics(context, enableCache, enableRetry, enableLogging)
    }
}

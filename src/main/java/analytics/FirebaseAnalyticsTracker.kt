/*
 * Sends analytics to Firebase Analytics and, during construction, starts Sentry error reporting
 * from remotely configured settings. The isEnabled flag is fixed at construction. It sets Firebase
 * collection and also gates each call. When enabled, user properties, the user id, screens and
 * events go to Firebase. When disabled, screen and event calls only write debug log lines, and
 * property and user-id calls do nothing.
 */
package analytics

import analytics2.AnalyticsApi
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import config.ConfigDefaults
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import remoteconfig.remoteConfig

internal class FirebaseAnalyticsTracker(context: Context, isEnabled: Boolean) : AnalyticsApi {
    private val context: Context
    private val firebase: FirebaseAnalytics
    private val isEnabled: Boolean

    /**
     * Collection is switched on the Firebase instance before any call can reach it; Sentry setup
     * runs last and does not depend on isEnabled.
     */
    init {
        this.context = context
        firebase = FirebaseAnalytics.getInstance(context)
        firebase.setAnalyticsCollectionEnabled(isEnabled)
        this.isEnabled = isEnabled
        configureSentry()
    }

    private fun configureSentry() {
        // The DSN and both sample rates come from remote config backed by ConfigDefaults, and the
        // rates reach Sentry unchanged.
        val sentryDsn = remoteConfig(ConfigDefaults).getString("sentry_url_android")
        val errorSampleRate = remoteConfig(ConfigDefaults).getDouble("sentry_errors_sample_rate")
        val transactionsSampleRate = remoteConfig(ConfigDefaults).getDouble("sentry_transactions_sample_rate")
        // Sentry is only started when a DSN is configured remotely
        if (sentryDsn.length > 0) SentryAndroid.init(context) {
                options: SentryAndroidOptions ->
            applySentryOptions(sentryDsn, errorSampleRate, transactionsSampleRate, options)
        }
    }

    /**
     * Runs as the SentryAndroid.init callback, copying the remotely read values into the options
     * Sentry uses.
     */
    private fun applySentryOptions(
        dsn: String,
        errorSampleRate: Double,
        transactionsSampleRate: Double,
        options: SentryAndroidOptions,
    ) {
        options.setDsn(dsn)
        // Sample rate for error events.
        options.setSampleRate(errorSampleRate)
        // Sample rate for tracing transactions.
        options.setTracesSampleRate(transactionsSampleRate)
    }

    override fun setUserProperty(propertyName: String, value: String) {
        if (isEnabled) {
            firebase.setUserProperty(propertyName, value)
        }
    }

    override fun setScreenActive(screenName: String, isActive: Boolean) {
        if (isEnabled) {
            // Only activation is reported: a screen going inactive sends nothing, and the one name
            // fills both screen name and screen class.
            if (isActive) {
                val currentScreen = Bundle()
                currentScreen.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                currentScreen.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName)
                firebase.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, currentScreen)
            }
        } else {
            Log.d("Analytics TrackScreen", screenName + " isStart = " + isActive)
        }
    }

    override fun setUserId(userId: String) {
        if (isEnabled) {
            firebase.setUserId(userId)
        }
    }

    override fun postEvent(event: String, param: String?, paramValue: String?) {
        if (isEnabled) {
            // With a parameter name, a one-entry bundle is sent, so postEvent("login", "method",
            // "email") logs login with method=email. With a null name, the value is dropped.
            if (param != null) {
                val bundle = Bundle()
                bundle.putString(param, paramValue)
                firebase.logEvent(event, bundle)
            } else {
                firebase.logEvent(event, null)
            }
        } else {
            Log.d("Analytics", "event: $event  parameter = $param value = $paramValue")
        }
    }
}

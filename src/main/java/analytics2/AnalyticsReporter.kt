package analytics2

import android.content.Context
import app.data.AnalyticsTracker
import app.session.SessionLocal
import app.settings.AppSettingsLocal
import com.jalberix.bravaro.domain.entities.AnalyticsEvent

/**
 * Posts the app's analytics events through the analytics client; the signed-in login is the
 * client's user id until clear().
 */
class AnalyticsReporter(
    private val applicationContext: Context,
    private val sessionLocal: SessionLocal,
    private val appSettingsLocal: AppSettingsLocal,
    private val httpClient: AnalyticsApi
) : AnalyticsTracker {

    override fun logEvent(event: AnalyticsEvent) {
        httpClient.postEvent(event.name, event.param, event.value)
    }

    override fun setLogin(login: String) {
        httpClient.setUserId(login)
    }

    override fun clear() {
        httpClient.setUserId("")
    }
}

package feedback

import io.sentry.Sentry
import io.sentry.SentryLevel
import support.FeedbackInfo

/**
 * Sends a user's feedback text, with the app version and device, to the crash reporter (Sentry).
 * Nothing is sent while the reporter is not started.
 */
object FeedbackReporter {

    fun sendReport(info: FeedbackInfo, text: String) {
        Sentry.withScope { scope ->
            scope.setTag("app_version", info.appVersion)
            scope.setTag("device", info.device)
            scope.setTag("android", info.androidVersion)
            Sentry.captureMessage("Feedback: $text", SentryLevel.INFO)
        }
    }
}

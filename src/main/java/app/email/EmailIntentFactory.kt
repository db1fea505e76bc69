/*
 * Builds an ACTION_SENDTO intent with a mailto URI that holds the support address, the subject and
 * a body filled from a string resource.
 */
package app.email

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R

/** The feedback e-mail to the support address, with the user, app version and device in its body. */
object EmailIntentFactory {

    fun feedbackEmailIntent(activity: Activity, userName: String?): Intent {
        // If the package lookup fails, the version in the body is left empty and the e-mail is
        // still built.
        val version = try {
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        val body = activity.getString(R.string.feedback_email_body, userName.orEmpty(), version.orEmpty(), ViewUtils.deviceInfo())
        return Intent(Intent.ACTION_SENDTO).apply {
            // Uri.encode keeps spaces, newlines or & in the body from breaking the mailto query.
            data = Uri.parse(
                "mailto:" + Uri.encode(activity.getString(R.string.feedback_email)) +
                    "?subject=" + Uri.encode(activity.getString(R.string.feedback_email_subject)) +
                    "&body=" + Uri.encode(body)
            )
        }
    }
}

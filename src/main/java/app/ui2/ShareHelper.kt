/*
 * Starts activities from the given Context for sharing and viewing. Location text goes out through
 * a chooser, and the feedback URL is chosen by device language. A PDF goes out through a send
 * chooser that also lists every installed PDF viewer. The PDF intents share one base that sets the
 * MIME type and grants URI read access, and are then turned into send or view intents. Files are
 * exposed through FileProvider using the package name as the authority, so a provider with that
 * authority has to be declared.
 */
package app.ui2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import androidx.core.content.FileProvider
import br.rastreasul.rastreasul.R
import com.jalberix.faq.presenter.FaqActivity
import java.io.File
import java.util.Locale

class ShareHelper(
    private val context: Context
) {

    private fun getFeedbackUrl(): String {
        val feedbackUrlString = context.getString(R.string.feedback_url)
        val devLang = Locale.getDefault().language
        // The resource is a format string filled with a language code. Only es and ru pass
        // through, and any other language, for example pt, gives en.
        return if (devLang.equals("es") || devLang.equals("ru")) {
            String.format(feedbackUrlString, devLang)
        } else {
            String.format(feedbackUrlString, "en")
        }
    }

    private fun createPdfIntent(): Intent {
        return Intent().apply {
            type = "application/pdf"
            // Lets whichever app receives the intent read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    private fun createSendIntent(uri: Uri): Intent {
        return createPdfIntent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, uri)
        }
    }

    private fun createViewIntent(uri: Uri): Intent {
        return createPdfIntent().apply {
            action = Intent.ACTION_VIEW
            data = uri
        }
    }

    fun shareLocation(coordinates: String) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "")
            // The coordinates are sent as plain text with an empty subject.
            putExtra(Intent.EXTRA_TEXT, coordinates)
        }
        context.startActivity(
            Intent.createChooser(
                sharingIntent,
                context.getString(R.string.popup_share_location)
            )
        )
    }

    fun openFeedback() {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getFeedbackUrl())))
        } catch (e: Exception) {
            // Covers the case where nothing can open the URL; the failure is only printed.
            e.printStackTrace()
        }
    }

    fun sharePdf(filePath: String) {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}", File(filePath))!!
        val sendIntent = createSendIntent(uri)
        val viewIntent = createViewIntent(uri)
        // The send intent is the chooser's main target, and the viewers are added as extra initial
        // entries.
        val chooserIntent = Intent.createChooser(sendIntent, "")
        context.packageManager?.let { pm ->
            // Offer every PDF viewer next to the share targets
            val resInfo = pm.queryIntentActivities(viewIntent, 0)
            val intentList = mutableListOf<Intent>()
            for (resolveInfo in resInfo) {
                val packageName = resolveInfo.activityInfo.packageName
                // Each viewer gets a fresh intent, because each entry needs its own component.
                val targetShareIntent = createViewIntent(uri).apply {
                    component = ComponentName(packageName, resolveInfo.activityInfo.name)
                }
                // The label and icon come from the viewer's resolve info, so the entry looks like
                // that app.
                intentList += LabeledIntent(
                    targetShareIntent,
                    packageName,
                    resolveInfo.loadLabel(pm),
                    resolveInfo.icon
                )
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray())
            // Nothing starts when no activity handles the chooser or when packageManager is null.
            if (chooserIntent.resolveActivity(pm) != null) context.startActivity(chooserIntent)
        }
    }

    /** Opens the FAQ screen. */
    fun back() {
        // NEW_TASK lets this start from a non-activity Context.
        context.startActivity(Intent(context, FaqActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/*
 * Turns text that may hold HTML, including tags escaped as &lt; and &gt;, into plain text, using
 * the fromHtml overload that the running Android version offers.
 */
package app.util

import android.os.Build
import android.text.Html

object HtmlUtils {
    fun toPlainText(input: String?): String {
        var text = input
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            @Suppress("DEPRECATION")
            return Html.fromHtml(
                text?.replace("&lt;", "<")?.replace("&gt;", ">")
            ).toString()
        }
        return Html.fromHtml(
            text?.replace("&lt;", "<")?.replace("&gt;", ">")
            , Html.FROM_HTML_MODE_COMPACT
        ).toString()
    }
}

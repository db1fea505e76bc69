/*
 * Checks the linkWords extension on a TextView. Words wrapped in a separator lose their separators
 * and become clickable spans. Clicking a span reports that word's position among the linked words,
 * counted from zero.
 */
package app.ui

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WordLinkifierTest {

    @Test
    fun wordsBetweenSeparatorsBecomeLinksThatReportTheirIndex() {
        val view = TextView(RuntimeEnvironment.getApplication())
        view.text = "a #bb# c #d#"
        val clicked = mutableListOf<Int>()

        // With "#" as separator, "a #bb# c #d#" yields two marked words. The callback receives
        // each word's index in order of appearance, not its character offset.
        view.linkWords("#", 0xFF0000FF.toInt()) { clicked += it }

        val text = view.text as Spanned
        assertEquals("a bb c d", text.toString())
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
            .sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("bb", "d"), spans.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // Clicking the second span before the first shows that the reported index belongs to the
        // span, not to the click order.
        spans[1].onClick(view)
        spans[0].onClick(view)
        assertEquals(listOf(1, 0), clicked)

        // Without separated words the text stays as it was, with no links.
        val plain = TextView(RuntimeEnvironment.getApplication())
        plain.text = "no links here"
        plain.linkWords("#", 0) { }
        assertEquals("no links here", plain.text.toString())
        assertEquals(false, plain.text is Spanned && (plain.text as Spanned).getSpans(0, 13, ClickableSpan::class.java).isNotEmpty())
    }
}

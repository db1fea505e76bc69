package app.ui

import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Converts words enclosed with [wordSeparator] inside text view into
 * clickable links. [wordSeparator] should be regex compatible.
 * [color] is a link color.
 * [onWordClick] for callback getting index of clicked word
 */
fun TextView.linkWords(
    wordSeparator: String,
    color: Int,
    onWordClick: (linkNumber: Int) -> Unit
) {
    // Lazy match, so "#a# and #b#" with "#" gives two words, not one span from the first to the
    // last "#".
    val pattern = wordSeparator + "(.*?)" + wordSeparator
    val regexReplacer = Regex(pattern)

    // Matches are taken from the original text, before the separators are stripped.
    val regexResult = regexReplacer.findAll(text)

    val text = Regex(wordSeparator).replace(text, "")

    val spannableString= SpannableString(text)

    // The offsets assume each separator match is exactly wordSeparator.length characters long.
    val infoToHide = wordSeparator.length * 2

    if (regexResult.toList().isEmpty()) {
        return
    }

    // Each earlier word shifts later offsets left by two separators. With "#" on "a #b# c #d#",
    // matches 2..4 and 8..10 become spans 2..3 and 6..7 in "a b c d".
    regexResult.forEachIndexed { i, match ->
        val start = match.range.first - i * infoToHide
        val end = match.range.last - (i + 1) * infoToHide + 1
        val clickableSpan = object : ClickableSpan() {

            override fun onClick(widget: View) {
                onWordClick(i)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)

                ds.color = color
            }
        }

        spannableString.setSpan(clickableSpan, start, end, 0)
    }

    linksClickable = true
    isClickable = true
    movementMethod = LinkMovementMethod.getInstance()

    setText(spannableString)
}

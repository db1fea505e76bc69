package app.util

import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView

/** Makes the web addresses, e-mail addresses and phone numbers in the text tappable. */
fun setupLinks(textView: TextView) {
    Linkify.addLinks(textView, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
    textView.movementMethod = LinkMovementMethod.getInstance()
}

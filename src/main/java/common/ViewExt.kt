/*
 * Shorthands for view visibility and for a dimension resource in pixels.
 */
package common

import android.content.Context
import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Hides with GONE, which frees the view's layout space.
 */
fun setVisible(visible: Boolean, view: View) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

fun Context.dimenPx(dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)

/*
 * Enables or disables an ImageView and tints its drawable with the matching color resource.
 */
package app.ui

import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import br.rastreasul.rastreasul.R

fun ImageView.disableIcon() {
    isEnabled = false
    tintIcon(R.color.icon_disabled)
}

fun ImageView.enableIcon() {
    isEnabled = true
    tintIcon(R.color.icon_on_primary)
}

fun ImageView.tintIcon(color: Int) {
    // mutate() gives this view its own drawable state, so the tint does not reach other views that
    // use the same resource.
    val drawable = this.drawable.mutate()
    DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color))
}

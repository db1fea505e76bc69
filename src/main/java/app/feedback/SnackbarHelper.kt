/*
 * Shows a short, fade-animated snackbar tinted with a color resource. When asked, it pins the
 * snackbar to the top of its parent by editing the layout params of the two parent layout types it
 * recognizes, then tints and shows it.
 */
package app.feedback

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import br.rastreasul.rastreasul.R
import com.google.android.material.snackbar.Snackbar
import util.getColorCompat

object SnackbarHelper {

    fun showSnackbar(
        contextView: View,
        text: String,
        contentColor: Int = R.color.background_neutral,
        dismissOtherSnackbars: Boolean = true,
    ) {
        val snackbar = Snackbar.make(contextView, text, Snackbar.LENGTH_SHORT)

        // Only this flag decides placement. With false, the snackbar keeps the position its parent
        // gives it.
        if (dismissOtherSnackbars) {
            // Moves the snackbar to the top, whichever parent layout it was placed in
            val params = snackbar.view.layoutParams as? FrameLayout.LayoutParams
            val coordinatorLParams = snackbar.view.layoutParams as? CoordinatorLayout.LayoutParams
            if (params != null) {
                params.gravity = Gravity.TOP
                snackbar.view.layoutParams = params
            } else if (coordinatorLParams != null) {
                coordinatorLParams.gravity = Gravity.TOP
                snackbar.view.layoutParams = coordinatorLParams
            }
        }
        snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE)
        // contentColor is a color resource id, resolved against the snackbar's own context before
        // tinting.
        snackbar.setBackgroundTint(snackbar.context.getColorCompat(contentColor))
        snackbar.show()
    }
}

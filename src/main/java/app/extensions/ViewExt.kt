package app.extensions

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.view.View
import androidx.annotation.DimenRes
import com.bluelinelabs.conductor.Controller
import kotlin.math.roundToInt

/** Density-independent pixels to screen pixels, rounded. */
fun Float.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/** Shows the view, its alpha rising from 0 to 1 over duration ms. */
fun View.fadeIn(duration: Long) {
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).setListener(null)
}

/** Fades the view out over duration ms, then hides it. */
fun View.fadeOut(duration: Long) {
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = View.GONE
        alpha = 1f
    }
}

fun Activity.getDimen(@DimenRes dimenRes: Int): Float = resources.getDimension(dimenRes)

/** The view's top edge on the screen, in pixels. */
fun View.topOf(): Int {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return location[1]
}

/** The width of the screen the controller is shown on, in pixels. */
fun Controller.screenWidth(): Int =
    (activity?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

fun Controller.lockLandscape() {
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
}

fun Controller.unlockOrientation() {
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

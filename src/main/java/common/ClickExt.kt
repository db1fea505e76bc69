package common

import android.os.SystemClock
import android.view.View

/** Clicks closer together than this are taken as one. */
private const val SINGLE_CLICK_INTERVAL_MS = 600L

/**
 * Sets a click listener that ignores a click coming within SINGLE_CLICK_INTERVAL_MS of the last
 * one it passed on, so a double tap runs the action once.
 */
fun View.setOnSingleClickListener(onClick: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= SINGLE_CLICK_INTERVAL_MS) {
            lastClick = now
            onClick(view)
        }
    }
}

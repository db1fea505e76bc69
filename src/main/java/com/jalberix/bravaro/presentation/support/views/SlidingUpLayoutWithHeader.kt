/*
 * Lays its last child over the others as a sheet, moved only through translationY between three
 * tops: 0 for FullyOpened, half the height for Opened, and the height minus the header's height
 * for Closed. The state field holds the resting position: setInitialState jumps to it, setState
 * animates to it, and every layout pass reapplies it. A touch on the sheet becomes a drag once it
 * passes the touch slop, and on release the sheet animates to the state whose top is nearest.
 */
package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A sheet (the last child) that slides up over the other children. Its header view stays visible
 * when Closed; Opened shows half of the height; FullyOpened puts the sheet at the top. Dragging
 * moves the sheet, and on release it settles in the nearest state.
 */
class SlidingUpLayoutWithHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * The declaration order matters: it breaks ties when a release is equally far from two tops.
     */
    enum class SlidingState { Closed, Opened, FullyOpened }

    /**
     * Starts Opened until setInitialState or setState changes it.
     */
    private var state = SlidingState.Opened
    /**
     * Without a header, Closed sits at the full height, so the sheet slides out of view.
     */
    private var headerView: View? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var downTop = 0f
    private var dragging = false

    /**
     * Whichever child is last at the moment, looked up on every use.
     */
    private val sheet: View?
        get() = if (childCount > 0) getChildAt(childCount - 1) else null

    fun setHeaderView(view: View) {
        headerView = view
    }

    fun getState(): SlidingState = state

    /** Moves the sheet to the state at once. */
    fun setInitialState(state: SlidingState) {
        this.state = state
        sheet?.translationY = topOf(state).toFloat()
    }

    /** Slides the sheet to the state. */
    fun setState(state: SlidingState) {
        this.state = state
        sheet?.animate()?.translationY(topOf(state).toFloat())?.start()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Reapplying the state's top on every layout keeps the sheet in place after a size change,
        // since the tops depend on height.
        sheet?.translationY = topOf(state).toFloat()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val sheet = sheet ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                downTop = sheet.translationY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // A gesture that began above the sheet's top is left to the children behind it.
                if (downY < sheet.translationY) return false
                // A vertical move past the slop in either direction takes the gesture from the
                // sheet's children; the check runs again on each move.
                dragging = abs(ev.y - downY) > touchSlop
                return dragging
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val sheet = sheet ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                downTop = sheet.translationY
                // Claims the down only when it lands on the sheet; returning false here means the
                // rest of that gesture is not delivered to this view.
                return event.y >= sheet.translationY
            }
            MotionEvent.ACTION_MOVE -> {
                // Follows the finger from where the sheet was at the down event, clamped between 0
                // and the Closed top. For example, a height of 1000 and a header of 100 allow
                // 0..900.
                sheet.translationY = (downTop + event.y - downY).coerceIn(0f, topOf(SlidingState.Closed).toFloat())
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                val top = sheet.translationY
                // The nearest top wins, and minByOrNull keeps the first on a tie. With height 1000
                // and header 100, a release at 650 goes to Opened (150 away, against 250 for
                // Closed). A release at 700 is 200 from both, so Closed wins by coming first.
                setState(SlidingState.values().minByOrNull { abs(topOf(it) - top) } ?: state)
                return true
            }
        }
        return false
    }

    private fun topOf(state: SlidingState): Int = when (state) {
        SlidingState.FullyOpened -> 0
        SlidingState.Opened -> height / 2
        SlidingState.Closed -> (height - (headerView?.height ?: 0)).coerceAtLeast(0)
    }
}

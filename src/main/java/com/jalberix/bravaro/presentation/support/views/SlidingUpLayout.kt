package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import app.utils.OnMarginChangeListener
import kotlin.math.abs

/**
 * A panel (the last child) that slides up over the other children. It rests in one of three
 * states: FullyOpened (its top at the layout's top), Opened (the given share of the height
 * visible) or Closed (only its top strip visible). Dragging it vertically moves it, and on release
 * it settles in the nearest state that is not the unused one. Each move is told to the margin
 * listener with the panel's top.
 */
class SlidingUpLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class State { Opened, FullyOpened, Closed }

    private var state = State.FullyOpened
    private var unusedState: State? = null
    private var openedStatePercent = 0.5f
    private var scrollableView: View? = null
    private var marginChangeListener: OnMarginChangeListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val closedHeight = (CLOSED_HEIGHT_DP * resources.displayMetrics.density).toInt()
    private var downY = 0f
    private var downTop = 0f
    private var dragging = false

    private val panel: View?
        get() = if (childCount > 0) getChildAt(childCount - 1) else null

    fun setInitialState(state: State) {
        this.state = state
        moveTo(topOf(state))
    }

    fun setMerginChangeListener(listener: OnMarginChangeListener?) {
        marginChangeListener = listener
    }

    fun setOpenedStatePercent(percent: Float) {
        openedStatePercent = percent
        moveTo(topOf(state))
    }

    /** The view inside the panel that scrolls; a drag down goes to it until it is at its top. */
    fun setScrollableView(view: View?) {
        scrollableView = view
    }

    /** A state the panel never settles in after a drag. */
    fun setUnusedState(state: State?) {
        unusedState = state
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) moveTo(topOf(state))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val panel = panel ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                downTop = panel.translationY
                dragging = false
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (ev.y < panel.translationY) return false
                val dy = ev.y - downY
                if (abs(dy) > touchSlop) {
                    val listAtTop = scrollableView?.canScrollVertically(-1) != true
                    dragging = (dy < 0 && state != State.FullyOpened) || (dy > 0 && listAtTop)
                }
                return dragging
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val panel = panel ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                downTop = panel.translationY
                return event.y >= panel.translationY
            }
            MotionEvent.ACTION_MOVE -> {
                val top = (downTop + event.y - downY)
                    .coerceIn(0f, topOf(State.Closed).toFloat())
                moveTo(top.toInt())
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                val top = panel.translationY
                val target = State.values()
                    .filter { it != unusedState }
                    .minByOrNull { abs(topOf(it) - top) } ?: state
                state = target
                moveTo(topOf(target))
                return true
            }
        }
        return false
    }

    private fun topOf(state: State): Int = when (state) {
        State.FullyOpened -> 0
        State.Opened -> (height * (1f - openedStatePercent)).toInt()
        State.Closed -> (height - closedHeight).coerceAtLeast(0)
    }

    private fun moveTo(top: Int) {
        val panel = panel ?: return
        panel.translationY = top.toFloat()
        marginChangeListener?.onMarginChanged(top, state)
    }

    private companion object {
        const val CLOSED_HEIGHT_DP = 96
    }
}

package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * FrameLayout that tells its TouchListeners about every touch it passes on to its children,
 * without taking the touch from them.
 */
class CatchTouchFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface TouchListener {
        fun onTouch(ev: MotionEvent)
    }

    private val touchListeners = mutableListOf<TouchListener>()

    fun addTouchListener(listener: TouchListener) {
        touchListeners.add(listener)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        touchListeners.forEach { it.onTouch(ev) }
        return super.dispatchTouchEvent(ev)
    }
}

package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal list (the calendar strip, newest day first at the end unless reverseLayout is false)
 * whose smooth scroll stops with the target item's start firstItemOffset pixels from the start.
 */
class ItemLayoutManager @JvmOverloads constructor(
    context: Context,
    reverseLayout: Boolean = true
) : LinearLayoutManager(context, HORIZONTAL, reverseLayout) {

    var firstItemOffset: Int = 0

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                boxStart + firstItemOffset - viewStart
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}

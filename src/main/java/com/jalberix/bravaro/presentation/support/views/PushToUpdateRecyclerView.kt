package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that reports each scroll to its OnRvScrollListener, which loads more items when
 * an edge is reached.
 */
class PushToUpdateRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    interface OnRvScrollListener {
        fun onScroll(recyclerView: PushToUpdateRecyclerView)
        /** The list moved towards its end (dy > 0). */
        fun onScrollDown() {}
        /** The list moved towards its start (dy < 0). */
        fun onScrollUp() {}
    }

    private var rvScrollListener: OnRvScrollListener? = null

    fun setOnRvScrollListener(listener: OnRvScrollListener?) {
        rvScrollListener = listener
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if (dy > 0) rvScrollListener?.onScrollDown() else if (dy < 0) rvScrollListener?.onScrollUp()
        rvScrollListener?.onScroll(this)
    }
}

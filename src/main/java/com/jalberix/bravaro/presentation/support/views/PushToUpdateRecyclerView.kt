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
    }

    private var rvScrollListener: OnRvScrollListener? = null

    fun setOnRvScrollListener(listener: OnRvScrollListener?) {
        rvScrollListener = listener
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        rvScrollListener?.onScroll(this)
    }
}

/*
 * Grid item decoration that splits the spacing between columns so that every cell gets the same
 * width.
 */
package app.monitor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing between the cells of a grid with spanCount columns; with includeEdge the outer
 * edges get the same spacing.
 */
class TimelineController(
    private val spanCount: Int,
    private val spanSpacing: Int,
    private val includeEdge: Boolean,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            // Column c of n gets left s - c*s/n and right (c+1)*s/n; with n=3 and s=30 the columns
            // get 30/10, 20/20 and 10/30, so each gap sums to 30.
            outRect.left = spanSpacing - column * spanSpacing / spanCount
            outRect.right = (column + 1) * spanSpacing / spanCount
            if (position < spanCount) outRect.top = spanSpacing
            outRect.bottom = spanSpacing
        } else {
            outRect.left = column * spanSpacing / spanCount
            outRect.right = spanSpacing - (column + 1) * spanSpacing / spanCount
            // Without edges, only rows after the first get top spacing.
            if (position >= spanCount) outRect.top = spanSpacing
        }
    }
}

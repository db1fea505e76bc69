/*
 * Turns a swipe of a RecyclerView row into a removal. The callback allows left and right swipes
 * only, draws a coloured background and an icon behind the moving row, and reports the swiped
 * position to the adapter.
 */
package app.utils

import android.app.Activity
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a row sideways removes it: the adapter is told its position. While swiped, the row's
 * background takes the colour and shows the icon.
 */
class SwipeDeleteCallback(
    activity: Activity,
    private val adapter: ItemTypeProvider,
    colorRes: Int,
    iconRes: Int
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /**
     * Built once and reused for every frame drawn.
     */
    private val background = ColorDrawable(ContextCompat.getColor(activity, colorRes))
    /**
     * Can be null, and then only the colour is drawn.
     */
    private val icon = ContextCompat.getDrawable(activity, iconRes)

    /**
     * No drag directions are set, so rows are never moved.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The position can be RecyclerView.NO_POSITION when the row is no longer bound, and the
        // adapter receives it as it is.
        adapter.onItemDismissed(viewHolder.bindingAdapterPosition)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val row = viewHolder.itemView
        // The background fills the whole row whatever the swipe direction and is painted under the
        // row. super then shifts the row by dX, so the colour shows where the row has slid away.
        background.setBounds(row.left, row.top, row.right, row.bottom)
        background.draw(c)
        icon?.let {
            // The same margin centres the icon vertically and insets it from the side: a 120 px
            // row and a 48 px icon give 36.
            val margin = (row.height - it.intrinsicHeight) / 2
            // A swipe to the right puts the icon by the left edge, and a swipe to the left puts it
            // by the right edge, in the space the row uncovers.
            val left = if (dX > 0) row.left + margin else row.right - margin - it.intrinsicWidth
            it.setBounds(left, row.top + margin, left + it.intrinsicWidth, row.top + margin + it.intrinsicHeight)
            it.draw(c)
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}

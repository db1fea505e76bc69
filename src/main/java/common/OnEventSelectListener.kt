package common

import android.view.View

/**
 * Click on a child row of a list item: the parent item (if any), the child, its view, the
 * parent's position and the child's position.
 */
interface OnEventSelectListener<T> {
    fun onSubItemClick(event: T?, item: T, v: View, position: Int, subposition: Int)
}

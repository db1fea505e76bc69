package common

import android.view.View

/**
 * Click on a list item: the item, its view and its position.
 */
fun interface OnEventClickListener<T> {
    fun onItemClick(item: T, v: View, position: Int)
}

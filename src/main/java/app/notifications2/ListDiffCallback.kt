/*
 * Gives DiffUtil sizes and equality for two possibly null lists. A null list counts as empty, and
 * both identity and content checks use equals(), so an item whose value changed is seen as a
 * removal plus an insertion.
 */
package app.notifications2

import androidx.recyclerview.widget.DiffUtil

class ListDiffCallback<T>(

    private val oldList: List<T>?,

    private val newList: List<T>?

) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {

        return oldList?.size ?: 0

    }

    override fun getNewListSize(): Int {

        return newList?.size ?: 0

    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        return newList?.get(newItemPosition)?.equals(oldList?.get(oldItemPosition))!!

    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        return newList?.get(newItemPosition)?.equals(oldList?.get(oldItemPosition))!!

    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {

        return super.getChangePayload(oldItemPosition, newItemPosition)

    }

}

/*
 * View contract for the item list: show items and toggle a progress indicator.
 */
package app.dialogs

import app.mvp.MvpView

interface ItemListView : MvpView {

    fun showItems(items: List<ItemModel>)

    fun showProgress()

    fun hideProgress()

}

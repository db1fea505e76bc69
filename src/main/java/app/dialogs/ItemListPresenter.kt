/*
 * Presenter contract for the item list, reporting the template and item the user picked.
 */
package app.dialogs

import app.mvp.MvpPresenter

interface ItemListPresenter : MvpPresenter<ItemListView> {

    fun onItemSelected(template: TemplateModel?, item: ItemModel?)

}

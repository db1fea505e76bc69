/*
 * Calls the presenter makes back into the template edit screen: name, item, orientation, server
 * time, full template state, empty results, progress and save outcome.
 */
package app.dialogs

import app.ui2.NetworkStateView
import com.jalberix.bravaro.domain.entities.ServerTime

interface TemplateEditView : NetworkStateView {
    fun showTemplateName(name: String)
    fun showItemView(item: ItemModel)
    fun showOrientationView(orientation: String)
    fun showServerTime(serverTime: ServerTime)
    fun showTemplateData(template: TemplateModel?, item: ItemModel?, from: Long?, to: Long?, serverTime: ServerTime?, withType: Boolean, orientation: OrientationDialog.Companion.Orientation?)
    fun showNoItems(itemType: ItemType)
    fun showProgress()
    fun hideProgress()
    fun showTemplate(savedTemplate: TemplateModel)
    fun showSaveSuccess()
    fun showEmptyView()
    fun onItemsLoaded()
}

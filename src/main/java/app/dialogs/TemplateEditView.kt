package app.dialogs

import app.ui2.NetworkStateView
import com.jalberix.bravaro.domain.entities.ServerTime

internal interface TemplateEditView : NetworkStateView {
    fun showTemplateName(name: String?)
    fun showSelectedItem(item: ItemModel?)
    fun showErrorMessage(message: String?)
    fun showServerTime(serverTime: ServerTime?)
    /**
     * Passes the template, the chosen item, the range bounds and the server time together, so the
     * screen can fill in one step.
     */
    fun showTemplateData(template: TemplateModel?, item: ItemModel?, from: Long?, to: Long?, serverTime: ServerTime?, withType: Boolean, orientation: TemplateEditController.Settings.Orientation?)
    fun showItemType(itemType: ItemType?)
    fun showProgress()
    fun hideProgress()
    fun showTemplate(savedTemplate: TemplateModel?)
    fun showSaveSuccess()
    fun showSaveFailure()
    fun closeScreen()
}

/*
 * Declares what the template edit screen asks of its presenter: renaming, enabling save, loading a
 * template with its item, fetching server time for a range and saving.
 */
package app.dialogs

import app.ui2.ScreenEvents
import com.jalberix.bravaro.domain.entities.ServerTime
import app.mvp.MvpPresenter

interface TemplateEditPresenter : MvpPresenter<TemplateEditView>, ScreenEvents {
    fun setSaveEnabled(enabled: Boolean)
    fun setTemplateName(newName: String)
    fun saveTemplate(templateId: Long, resourceId: Long?, name: String, item: TemplateModel, from: Long, to: Long, fromDttm: ServerTime, timeZone: String, lang: String)
    /**
     * withType defaults to false when callers omit it.
     */
    fun getServerTime(from: Long?, to: Long?, withType: Boolean = false)
    fun onTemplateChanged(selectedTemplate: TemplateModel?)
    fun onSaveClicked()
    fun loadTemplate(selectedTemplate: TemplateModel, selectedItem: ItemModel?)
}

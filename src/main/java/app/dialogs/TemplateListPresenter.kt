/*
 * Template list presenter; loading can name a preselected template, null by default.
 */
package app.dialogs

import app.mvp.MvpPresenter

interface TemplateListPresenter : MvpPresenter<TemplateListView> {
    fun loadTemplates(selectedTemplate: TemplateModel? = null)
}

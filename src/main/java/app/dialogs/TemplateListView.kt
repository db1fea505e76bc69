package app.dialogs

import app.mvp.MvpView

interface TemplateListView : MvpView {
    fun hideProgress()
    /**
     * The list may be null.
     */
    fun showTemplates(templates: List<TemplateModel>?)
    fun showEmptyList()
}

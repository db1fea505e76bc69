package app.dialogs

import app.mvp.MvpView

interface TemplateListView : MvpView {
    fun hideProgress()
    /**
     * Both the list and its elements may be null.
     */
    fun showTemplates(templates: List<TemplateModel?>?)
    fun showEmptyList()
}

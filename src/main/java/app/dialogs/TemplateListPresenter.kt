package app.dialogs

import mvp.MvpPresenter

internal interface TemplateListPresenter : MvpPresenter<TemplateListView> {
    /**
     * selectedTemplate defaults to null when there is no previous selection.
     */
    fun loadTemplates(selectedTemplate: TemplateModel? = null)
}

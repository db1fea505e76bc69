/*
 * Loads report templates through a use case and routes each outcome to the view. A failure calls
 * hideProgress, an empty result calls showEmptyList, and other results are mapped to models for
 * showTemplates. While a view is attached, a REPORT_TEMPLATES_UPDATE event triggers another load.
 */
package app.dialogs

import app.event.EventSubscriber
import app.event.EventType
import app.mapper.TemplateMapper
import app.ui2.SubscriptionPresenter
import app.usecase.reports.GetTemplatesUseCase

class TemplatesPresenter(
        private val getTemplates: GetTemplatesUseCase,
        private val subscriber: EventSubscriber
) : SubscriptionPresenter<TemplateListView>(subscriber), TemplateListPresenter {
    override fun loadTemplates(selectedTemplate: TemplateModel?) {
        // The result arrives in a callback and is folded into its error or success branch. Each
        // branch reaches the view only through runOnView.
        getTemplates.execute { result ->
            result.fold({ error ->
                runOnView { view ->
                    view.hideProgress()
                }
            }, { templates ->
                runOnView { view ->
                    if (templates.isEmpty()) {
                        view.showEmptyList()
                    } else {
                        view.showTemplates(TemplateMapper.toModels(templates))
                    }
                }
            })
        }
    }

    override fun onAttachView(view: TemplateListView) {
        super.onAttachView(view)
        // Subscribing on attach means that templates are reloaded whenever an update event is
        // published while this view is attached.
        subscribe(EventType.REPORT_TEMPLATES_UPDATE) { loadTemplates() }
    }
}

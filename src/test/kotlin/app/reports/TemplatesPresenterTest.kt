/*
 * Checks that TemplatesPresenter lists the report templates stored in the session through
 * GetTemplatesUseCase and reloads them when REPORT_TEMPLATES_UPDATE is published. ListView records
 * every list shown and counts empty-list calls, so the test reads what the presenter pushed to its
 * view.
 */
package app.reports

import app.dialogs.ItemType
import app.dialogs.TemplateListView
import app.dialogs.TemplateModel
import app.dialogs.TemplatesPresenter
import app.event.EventManager
import app.event.EventType
import app.usecase.reports.GetTemplatesUseCase
import com.jalberix.bravaro.data.repository.reports.ReportBindingsData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TemplatesPresenterTest {
    private val env = ReportSession()

    @After
    fun stop() = env.stop()

    private class ListView : TemplateListView {
        val shown = mutableListOf<List<TemplateModel?>?>()
        var empty = 0
        override fun hideProgress() {}
        // Each call is appended, nulls included, so the first entry is the first load.
        override fun showTemplates(templates: List<TemplateModel>?) { shown += templates }
        override fun showEmptyList() { empty++ }
    }

    @Test
    fun theSessionsTemplatesAreListedWithTheirItemTypeAndBindingsAndReloadedOnUpdate() {
        // One of the three templates is for avl_driver; the expected list holds only the unit and
        // group templates, so that type is not shown.
        env.session.setReportTemplates(listOf(
            ReportTemplateData(1, 401, "Trips", "avl_unit", ReportBindingsData(listOf(201, 202), listOf(301), null, null, null)),
            ReportTemplateData(3, 401, "Group trips", "avl_unit_group", ReportBindingsData(null, listOf(301, 302), listOf("401_1"), null, null)),
            ReportTemplateData(9, 401, "Drivers", "avl_driver")
        ))
        val events = EventManager()
        val presenter = TemplatesPresenter(GetTemplatesUseCase(env.session), events)
        val view = ListView()
        presenter.attachView(view)
        presenter.loadTemplates()

        val templates = awaitMain { view.shown.firstOrNull() }!!.filterNotNull()
        // avl_unit maps to ItemType.UNITS and avl_unit_group to ItemType.GROUPS.
        assertEquals(listOf("Trips" to ItemType.UNITS, "Group trips" to ItemType.GROUPS), templates.map { it.name to it.itemType })
        assertEquals(listOf(201L, 202L), templates[0].unitBindings)
        assertEquals(listOf("401_1"), templates[1].geoFencesBindings)

        env.session.setReportTemplates(emptyList())
        Thread.sleep(300)
        events.publish(EventType.REPORT_TEMPLATES_UPDATE)
        // After the stored list is emptied and the update is published, the empty state is shown
        // exactly once.
        assertEquals(1, awaitMain { view.empty.takeIf { it > 0 } })
    }
}

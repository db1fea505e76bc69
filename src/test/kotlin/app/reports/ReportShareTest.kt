/*
 * Checks that a generated report can be shared. A PDF is built for unit 202 through
 * GenerateReportUseCase, and its path is then handed to ReportSharePresenter. The presenter uses a
 * real ShareHelper on a Robolectric activity and an analytics tracker that only records events.
 * The test inspects the chooser intent the activity started and the recorded analytics.
 */
package app.reports

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import app.data.AnalyticsTracker
import app.dialogs.ReportSharePresenter
import app.event.EventManager
import app.result.Either
import app.ui2.ShareHelper
import app.usecase.AnalyticsPostEvent
import app.usecase.reports.GenerateReportUseCase
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.reports.ReportResult
import com.jalberix.bravaro.domain.entities.reports.Template
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import report.remote.ReportRemoteClient

@RunWith(RobolectricTestRunner::class)
class ReportShareTest {
    private val env = ReportSession()
    private val repository = ReportsRepositoryImpl(ReportRemoteClient(env.http), ReportsLocalStore(env.context), env.session, EventManager())

    @After
    fun stop() = env.stop()

    @Test
    fun theBuiltPdfIsSharedThroughTheChooser() {
        val generate = GenerateReportUseCase(repository)
        var result: Either<*, ReportResult>? = null
        generate(202, null, "Truck 02", Template(2, 401, "Fuel", "avl_unit"), 1797303600000L, 1797389999999L, "portrait").execute { result = it }
        // A Left result fails the cast, so the test stops here if generation fails.
        val path = (awaitMain { result } as Either.Right).r.filePath

        // A chooser activity with a matching default-category filter is registered in the shadow
        // package manager so that the chooser intent resolves.
        val pm = shadowOf(env.context.packageManager)
        val chooser = ComponentName("android", "ChooserActivity")
        pm.addActivityIfNotPresent(chooser)
        pm.addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })

        val events = mutableListOf<AnalyticsEvent>()
        val tracker = object : AnalyticsTracker {
            override fun logEvent(event: AnalyticsEvent) { events += event }
            override fun setLogin(login: String) {}
            override fun clear() {}
        }
        // setup drives the activity through its lifecycle so that it can start other activities.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val presenter = ReportSharePresenter(generate, ShareHelper(activity), AnalyticsPostEvent(tracker))
        presenter.trackEvent("path_report_share")
        presenter.showSubtitle(path)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        val send = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        // The expected URI ends in the name built from template and unit name, Fuel - Truck
        // 02.pdf, with each space encoded as %20.
        assertEquals(Uri.parse("content://br.rastreasul.rastreasul/reports/Fuel%20-%20Truck%2002.pdf"), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The event may be logged after the share returns, so the list is polled until it is
        // non-empty.
        assertEquals(listOf(AnalyticsEvent("path_report_share")), awaitMain { events.takeIf { it.isNotEmpty() } })
    }
}

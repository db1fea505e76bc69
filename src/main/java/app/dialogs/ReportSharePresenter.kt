/*
 * Presenter for the PDF screen: it shares a file through ShareHelper and posts analytics events.
 */
package app.dialogs

import app.mvp.BasePresenter
import app.usecase.reports.GenerateReportUseCase
import app.ui2.ShareHelper
import app.usecase.AnalyticsPostEvent
import com.jalberix.bravaro.domain.entities.AnalyticsEvent

class ReportSharePresenter(
    private val generateReport: GenerateReportUseCase,
    private val intentNavigator: ShareHelper,
    private val analyticsPostEvent: AnalyticsPostEvent
) : BasePresenter<TitleView>(), ReportSettingsView {

    /**
     * Despite its name, this shares the PDF at the given path.
     */
    override fun showSubtitle(filePath: String) {
        intentNavigator.sharePdf(filePath)
    }

    override fun trackEvent(name: String) {
        // the result of posting the event is ignored
        analyticsPostEvent(AnalyticsEvent(name)).execute { }
    }
}

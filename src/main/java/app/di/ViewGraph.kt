package app.di

import app.groups.ComposeGroupViewHolder
import app.units3.UnitsListAdapter
import app.usecase.AnalyticsPostEvent
import app.usecases.GetVideoStreamUseCase
import app.videomap.VideoMapStreamController
import com.jalberix.bravaro.presentation.support.views.streaming.StreamingView
import com.jalberix.bravaro.presentation.support.views.streaming.StreamingViewFullScreen
import ui.UiView

/** Fills the injectable members of views, list adapters and view holders from the app component. */
class ViewGraph(private val app: AppGraph) : StreamingViewInjector {

    override fun inject(view: UiView) {}

    override fun inject(view: StreamingViewFullScreen) {
        view.getStreamLinkFromDevice = GetVideoStreamUseCase(app.videoRepository, app.appPreferences)
        view.analyticsPostEvent = AnalyticsPostEvent(app.analyticsTracker)
    }

    override fun inject(view: StreamingView) {
        view.getStreamLinkFromDevice = GetVideoStreamUseCase(app.videoRepository, app.appPreferences)
        view.analyticsPostEvent = AnalyticsPostEvent(app.analyticsTracker)
    }

    override fun inject(adapter: UnitsListAdapter) {
        adapter.unitFormatter = AnalyticsPostEvent(app.analyticsTracker)
    }

    override fun inject(viewHolder: ComposeGroupViewHolder) {}

    override fun inject(controller: VideoMapStreamController) {}
}

/*
 * Fills the fields of streaming views, the units list adapter and group view holders, and builds
 * new use cases on every call. Presenters and view models come from the activity component, so
 * injecting the adapter or a view holder throws while app.activityGraph is null.
 */
package app.di

import app.groups.ComposeGroupViewHolder
import app.units3.UnitsListAdapter
import app.usecase.AnalyticsPostEvent
import app.usecase.UnitInitialization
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

    /**
     * This getter reads app.activityGraph on every access and never stores it; checkNotNull throws
     * IllegalStateException with this message.
     */
    private val activity: ActivityGraph get() = checkNotNull(app.activityGraph) { "No activity component yet" }

    override fun inject(adapter: UnitsListAdapter) {
        adapter.unitInitialization = UnitInitialization(app.unitRepository)
        adapter.unitFormatter = AnalyticsPostEvent(app.analyticsTracker)
        adapter.unitListPresenter = activity.unitsPresenter()
        adapter.unitCardViewModel = activity.unitCardViewModel()
    }

    override fun inject(viewHolder: ComposeGroupViewHolder) {
        viewHolder.unitCardViewModel = activity.unitCardViewModel()
    }

    override fun inject(controller: VideoMapStreamController) {}
}

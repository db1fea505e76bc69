package app.di

import app.units3.UnitsListAdapter
import app.groups.ComposeGroupViewHolder
import app.videomap.VideoMapStreamController
import com.jalberix.bravaro.presentation.support.views.streaming.StreamingView
import com.jalberix.bravaro.presentation.support.views.streaming.StreamingViewFullScreen
import ui.UiView

/**
 * Fills members of streaming views, list adapters, a view holder and a controller. Get an instance
 * from Factory.build, then call the overload that matches the object's type.
 */
interface StreamingViewInjector {
    fun inject(view: UiView)
    fun inject(view: StreamingViewFullScreen)
    fun inject(view: StreamingView)
    fun inject(adapter: UnitsListAdapter)
    fun inject(viewHolder: ComposeGroupViewHolder)
    fun inject(controller: VideoMapStreamController)

    interface Factory {
        fun build(): StreamingViewInjector
    }
}

/*
 * Declares what the video timeline presenter offers: it is bound to VideoTimelineView through
 * MvpPresenter, and it opens clip details, playback and the empty or no-video states. Its time,
 * date-range and camera pickers take the VideoTimelineFragment as the listener that receives the
 * choice.
 */
package app.video

import app.camera.CameraGroup
import app.model.UnitModel
import app.mvp.MvpPresenter
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import java.util.Calendar

interface VideoTimelineContract : MvpPresenter<VideoTimelineView> {

    fun showVideoDetails(ev: VideoTimelineDomain, unitId: Long, channelId: Int, calendar: String)

    fun playClip(unit: UnitModel, getCurrentTime: Long, getEndInServerTime: Long, channel: Int)

    fun showNoVideo()

    fun showTimePicker(date: Calendar, offset: Long?, listener: VideoTimelineFragment)

    fun showDateRangePicker(
        date: Calendar,
        isFirstDatePicker: Boolean,
        min: Long?,
        max: Long?,
        listener: VideoTimelineFragment
    )

    fun showEmpty()

    fun showCameraPicker(items: CameraGroup, select: Int, listener: VideoTimelineFragment)

}

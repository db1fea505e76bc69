/*
 * Asks the backend to prepare playback for a time window of one unit, then waits for a timeline
 * update and shows the part of that timeline that falls inside the window. playClip sends the
 * command; on success it starts the shared timer and subscribes to VIDEO_TIMELINE_UPDATED. The
 * first matching event, the timer's finish or showNoVideo ends the wait by unsubscribing. Each
 * finished attempt that reaches a result posts an analytics event saying whether playback was
 * resolved. The picker and details methods only forward to the Navigator.
 */
package app.video

import android.os.CountDownTimer
import app.data.AppPreferences
import app.event.EventSubscriber
import app.event.EventType
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.GetServerTimeUseCase
import app.usecase.GetVideoUnitForMapUseCase
import app.usecase.ListenEvents
import app.model.UnitModel
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.TimelineSegmentDomain
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import app.camera.CameraGroup
import java.util.Calendar
import app.usecases.SendVideoCommandUseCase

class VideoTimelinePresenter(
    subscriber: EventSubscriber,
    private val navigator: Navigator,
    private val serverTime: GetServerTimeUseCase,
    private val loadPlayback: SendVideoCommandUseCase,
    private val getUnitWithState: GetVideoUnitForMapUseCase,
    private val sessionRepository: AppPreferences,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val listenEvents: ListenEvents
) : SubscriptionPresenter<VideoTimelineView>(subscriber), VideoTimelineContract {

    /**
     * A single timer is shared by playClip, showNoVideo and the event handler, so each can cancel
     * it.
     */
    private val timer = TimeoutTimer()

    private fun resetView(view: VideoTimelineView) {
        view.setPlaybackActive(false)
        view.setTimelineVisible(true)
    }

    /**
     * Drops segments that lie wholly outside from..to and clamps the rest to it. For example, with
     * a window of 200..250, segment 100..300 becomes 200..250, while segment 150..200 is dropped
     * because its end equals the window start.
     */
    private fun clipSegments(timeline: VideoTimelineDomain, fromUnix: Long, toUnix: Long): VideoTimelineDomain {
        val segments = mutableListOf<TimelineSegmentDomain>()
        for (segment in timeline.timelineSegments) {
            if (segment.endTime <= fromUnix || segment.startTime >= toUnix) {
                // Out of range
                continue
            }

            val startTime = if (segment.startTime > fromUnix) {
                segment.startTime
            } else {
                fromUnix
            }

            val endTime = if (segment.endTime < toUnix) {
                segment.endTime
            } else {
                toUnix
            }

            segments.add(TimelineSegmentDomain(startTime , endTime))
        }

        // The result spans exactly the requested window and keeps the source updateTime; the
        // caller sets the time zone afterwards.
        return VideoTimelineDomain(
            timeline.updateTime,
            fromUnix,
            toUnix,
            segments
        )
    }

    private fun sendResolvedEvent(resolved: Boolean) {
        // The value is the boolean as a string, "true" or "false".
        val event = AnalyticsEvent("video_playback",
                "is_video_playback_resolved", resolved.toString())

        analyticsPostEvent(event).execute { }
    }

    override fun playClip(
        unit: UnitModel,
        currentUnixTime: Long,
        toUnix: Long,
        channels: Int
    ) {
        // The bounds arrive in milliseconds and the command and timeline use seconds; integer
        // division truncates, so 1500 becomes 1.
        val from = currentUnixTime / 1000
        val to = toUnix / 1000

        loadPlayback.withParams(unit.id, from, to, channels).execute {
            // The first branch handles a failed command: progress is hidden and playback is
            // reported unresolved.
            it.fold({
                runOnView { view ->
                    view.hideProgress()
                }
                sendResolvedEvent(false)
            }, {
                runOnView { view ->
                    timer.start()
                    // Waits for the updated timeline; the timer reports a timeout if it never arrives
                    subscribe(EventType.VIDEO_TIMELINE_UPDATED) { runOnView { view ->
                        timer.cancel()
                        // The timeline is read from the unit state again because the event itself
                        // carries no data here.
                        val videoTimeline = getUnitWithState.getUnit()?.videoTimeline
                        // The !! cannot fail: a null timeline makes isNullOrEmpty true, so the
                        // rest of the condition is skipped. A window starting before the stored
                        // start, such as from 1000 against a start of 1200, is rejected.
                        if(videoTimeline?.timelineSegments.isNullOrEmpty() || from < videoTimeline!!.startTime || to > videoTimeline.endTime) {
                            view.hideProgress()
                            sendResolvedEvent(false)
                        } else {
                            val timeline = clipSegments(videoTimeline, from, to)
                            // Clipping can still leave nothing, for example when the window falls
                            // in a gap between segments.
                            if(timeline.timelineSegments.isNullOrEmpty()){
                                view.hideProgress()
                                sendResolvedEvent(false)
                            }else {
                                timeline.timeZone = sessionRepository.serverTime.timeZone
                                view.showTimeline(timeline)
                                sendResolvedEvent(true)
                            }
                        }
                        // Unsubscribing after the first event means each request handles only one
                        // update.
                        unsubscribe(EventType.VIDEO_TIMELINE_UPDATED)
                    } }
                }
            })
        }
    }

    override fun showDateRangePicker(dateAndTime: Calendar, isFrom: Boolean, from: Long?, to: Long?, playbackController: VideoTimelineFragment) {
        navigator.showDateRangePicker(dateAndTime, isFrom, from, to, playbackController)
    }

    override fun showEmpty() {
        // Failures are ignored, so the view keeps its previous server time.
        serverTime.execute {
            it.fold({ }, { time ->
                runOnView { view ->
                    view.setServerTime(time)
                }
            })
        }
    }

    override fun showTimePicker(dateAndTime: Calendar, time: Long?, playbackController: VideoTimelineFragment) {
        navigator.showTimePicker(dateAndTime, time, playbackController)
    }

    override fun showVideoDetails(videoTimelineDomain: VideoTimelineDomain, unitId: Long, index: Int, cameraName: String) {
        navigator.showVideoDetails(videoTimelineDomain, unitId, index, cameraName)
    }

    override fun showCameraPicker(videoSettings: CameraGroup, selectedCamera: Int, playbackController: VideoTimelineFragment) {
        navigator.showCameraPicker(videoSettings, selectedCamera, playbackController)
    }

    override fun showNoVideo() {
        // The timer is cancelled first so its onFinish cannot later hide progress for a wait that
        // has already ended.
        timer.cancel()
        unsubscribe(EventType.VIDEO_TIMELINE_UPDATED)
        runOnView { view ->
            resetView(view)
        }
    }

    /**
     * Gives the timeline update 60 seconds; each tick asks the server for the unit's answer.
     */
    inner class TimeoutTimer : CountDownTimer(60000, 1000) {
        /**
         * On timeout, progress is hidden and the subscription removed, but no analytics event is
         * sent.
         */
        override fun onFinish() {
            runOnView { view ->
                view.hideProgress()
                unsubscribe(EventType.VIDEO_TIMELINE_UPDATED)
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // This runs every 1000 ms while the countdown lasts.
            listenEvents.listen(noCache = false).executeSilently()
        }
    }
}

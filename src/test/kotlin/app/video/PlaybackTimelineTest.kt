/*
 * Puts a PlaybackTimelineView into a Robolectric activity and gives it a timeline with one segment
 * from second 100 to 103. It then starts playback and advances the main looper five seconds,
 * recording every step and the finish.
 */
package app.video

import android.app.Activity
import android.os.Looper
import com.jalberix.bravaro.domain.entities.TimelineSegmentDomain
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import com.jalberix.bravaro.presentation.video.unitvideo.playback.PlaybackTimelineView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Archive playback: the timeline steps a second a second and stops at its end. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTimelineTest {

    @Test
    fun playbackStepsEachSecondAndFinishesAtTheTimelineEnd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val timeline = PlaybackTimelineView(activity)
        activity.setContentView(timeline)
        // The single segment runs from 100 to 103, and the steps asserted below start right after
        // 100.
        timeline.setData(VideoTimelineDomain(0, 100, 103, listOf(TimelineSegmentDomain(100, 103))))
        val steps = mutableListOf<Long>()
        var finished = false
        timeline.setOnPlaybackStepListener { steps += it }
        timeline.setOnTimelineFinishListener { finished = true }

        timeline.startPlaying()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        // From 100 each second steps to 101 and then 102. Reaching 103 fires the finish listener
        // instead of a step, and the time stays at 103 although five seconds passed.
        assertEquals(listOf(101L, 102L), steps)
        assertTrue(finished)
        assertEquals(103L, timeline.currentTimeSec)
    }
}

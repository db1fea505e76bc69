/*
 * Draws a unit video's archive timeline as three stacked layers: recorded segments, a translucent
 * cut selection and a 2 dp cursor. All three are placed by mapping seconds between startTime and
 * endTime onto the width. currentTimeSec changes only through moveTo, which clamps it into the
 * range and moves the cursor. Playback is a runnable that reposts itself once a second and stops
 * at endTime. A touch either scrubs the cursor and reports the drag's start and stop, or, in cut
 * mode, marks a range that exitCutMode turns into a start and a duration. Until setData gives a
 * range with endTime after startTime, touches are not consumed.
 */
package com.jalberix.bravaro.presentation.video.unitvideo.playback

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.utils.ViewUtils.dpToPx
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain

/**
 * The archive timeline of a unit video: the recorded segments between the timeline's start and
 * end (seconds) with a cursor at the playback time. While playing, the cursor steps one second a
 * second; a drag moves it. In cut mode a drag marks the part to save instead, and leaving cut mode
 * hands the marked part to the time-selected listener.
 */
class PlaybackTimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val segmentsView = SegmentsView(context, null)
    private val selectionView = View(context)
    private val cursorView = View(context)

    private var startTime = 0L
    private var endTime = 0L
    private var playing = false
    private var cutMode = false
    /**
     * Both stay null until a down in cut mode. They may end up in either order, and the smaller
     * becomes the start.
     */
    private var cutStartSec: Long? = null
    private var cutEndSec: Long? = null
    /** The playback time when cut mode was entered: the moment the saved part is tagged with. */
    private var eventTimeSec = 0L

    /** The playback time in seconds, kept within the timeline. */
    var currentTimeSec: Long = 0L
        private set

    private var onPlaybackStep: (Long) -> Unit = {}
    private var onStartDrag: () -> Unit = {}
    private var onStopDrag: (Long) -> Unit = {}
    private var onTimelineFinish: () -> Unit = {}
    private var onTimeSelected: (eventTime: Double?, startTime: Double?, duration: Int?) -> Unit =
        { _, _, _ -> }

    /**
     * Each run advances one second and reschedules itself. A run that would reach endTime parks
     * the cursor there, clears playing and fires onTimelineFinish instead of a step. For example,
     * with end 100 and current 98, the run steps to 99 and reports it; the next run sees 100 >=
     * 100 and finishes without a step report.
     */
    private val step = object : Runnable {
        override fun run() {
            // A run that is already queued when playing turns false ends without moving the
            // cursor.
            if (!playing) return
            if (currentTimeSec + 1 >= endTime) {
                moveTo(endTime)
                playing = false
                onTimelineFinish()
                return
            }
            moveTo(currentTimeSec + 1)
            onPlaybackStep(currentTimeSec)
            postDelayed(this, STEP_MILLIS)
        }
    }

    init {
        // Added first, so it draws beneath the selection and the cursor.
        addView(segmentsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        selectionView.setBackgroundColor(Color.parseColor("#663F8CFF"))
        selectionView.visibility = GONE
        // Zero width until showSelection sizes it.
        addView(selectionView, LayoutParams(0, LayoutParams.MATCH_PARENT))
        cursorView.setBackgroundColor(Color.WHITE)
        // The cursor is pinned to the start edge and placed only through translationX.
        addView(cursorView, LayoutParams(dpToPx(2f), LayoutParams.MATCH_PARENT, Gravity.START))
    }

    fun setData(timeline: VideoTimelineDomain) {
        startTime = timeline.startTime
        endTime = timeline.endTime
        segmentsView.updateSegments(
            timeline.timelineSegments.map { it.startTime to it.endTime }, startTime, endTime
        )
        // Clamps the current time into the new range and repositions the cursor; the time is not
        // reset to the start.
        moveTo(currentTimeSec)
    }

    fun startPlaying() {
        // The guard stops a second call from queuing a second runnable, which would advance two
        // seconds per second.
        if (playing) return
        playing = true
        // The first step comes one full second after the call, not at once.
        postDelayed(step, STEP_MILLIS)
    }

    fun stopPlaying() {
        playing = false
        removeCallbacks(step)
    }

    fun enterCutMode() {
        cutMode = true
        // The tag time is fixed here, so nothing done while marking changes it.
        eventTimeSec = currentTimeSec
        cutStartSec = null
        cutEndSec = null
        selectionView.visibility = GONE
    }

    /** Hands the marked part (tag time, start, length in seconds) to the listener, if one was marked. */
    fun exitCutMode() {
        // Null unless both ends were marked, then put in order. For example, a drag from 130 back
        // to 100 gives start 100 and end 130, and the listener gets (eventTime, 100.0, 30).
        val start = cutStartSec?.let { a -> cutEndSec?.let { b -> minOf(a, b) } }
        val end = cutStartSec?.let { a -> cutEndSec?.let { b -> maxOf(a, b) } }
        cutMode = false
        selectionView.visibility = GONE
        cutStartSec = null
        cutEndSec = null
        // A tap without movement (end equal to start) reports nothing. Cut state is cleared before
        // this check either way.
        if (start != null && end != null && end > start) {
            onTimeSelected(eventTimeSec.toDouble(), start.toDouble(), (end - start).toInt())
        }
    }

    /** The landscape timeline is a thin strip; the portrait one is taller to drag on. */
    fun setLandscape(isLandscape: Boolean) {
        // Does nothing before the view has layout params, which it gets only once it is added to a
        // parent.
        val params = layoutParams ?: return
        params.height = dpToPx(if (isLandscape) 32f else 48f)
        layoutParams = params
    }

    fun setOnPlaybackStepListener(listener: (Long) -> Unit) {
        onPlaybackStep = listener
    }

    fun setOnStartDragListener(listener: () -> Unit) {
        onStartDrag = listener
    }

    fun setOnStopDragListener(listener: (Long) -> Unit) {
        onStopDrag = listener
    }

    fun setOnTimelineFinishListener(listener: () -> Unit) {
        onTimelineFinish = listener
    }

    fun setOnTimeSelectedListener(listener: (Double?, Double?, Int?) -> Unit) {
        onTimeSelected = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no valid range there is nothing to map, so the touch is not consumed.
        if (endTime <= startTime) return false
        val sec = timeAt(event.x)
        if (cutMode) {
            // A down anchors both ends at the touch; later moves and the up set the end. The
            // selection is redrawn on every event.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    cutStartSec = sec
                    cutEndSec = sec
                }
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> cutEndSec = sec
            }
            showSelection()
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Touching pauses playback. Nothing here starts it again, so playback resumes only
                // if a listener calls startPlaying.
                stopPlaying()
                onStartDrag()
                moveTo(sec)
            }
            MotionEvent.ACTION_MOVE -> moveTo(sec)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveTo(sec)
                onStopDrag(currentTimeSec)
            }
        }
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The width may have changed, so the cursor's x is recomputed from the stored time.
        cursorView.translationX = xAt(currentTimeSec)
    }

    override fun onDetachedFromWindow() {
        // Removes any pending step so none runs after detach.
        stopPlaying()
        super.onDetachedFromWindow()
    }

    private fun moveTo(sec: Long) {
        // With an empty range the value is stored unclamped, and xAt then puts the cursor at 0.
        currentTimeSec = if (endTime > startTime) sec.coerceIn(startTime, endTime) else sec
        cursorView.translationX = xAt(currentTimeSec)
    }

    private fun showSelection() {
        val start = cutStartSec ?: return
        val end = cutEndSec ?: return
        val from = minOf(start, end)
        val to = maxOf(start, end)
        selectionView.translationX = xAt(from)
        selectionView.layoutParams = selectionView.layoutParams.apply {
            // Pixel width between the two ends' positions, truncated to an int.
            width = (xAt(to) - xAt(from)).toInt()
        }
        selectionView.visibility = VISIBLE
    }

    private fun timeAt(x: Float): Long {
        // Before the view has been measured, every touch maps to startTime.
        if (width == 0) return startTime
        // Clamping keeps drags past either edge at the ends. For example, with start 1000, end
        // 1600 and width 300, x 150 gives fraction 0.5, which maps to 1300.
        val fraction = (x / width).coerceIn(0f, 1f)
        return startTime + ((endTime - startTime) * fraction).toLong()
    }

    private fun xAt(sec: Long): Float {
        if (endTime <= startTime) return 0f
        // Inverse of timeAt: in that same range, 1300 maps back to x 150.
        return (sec - startTime).toFloat() * width / (endTime - startTime)
    }

    companion object {
        private const val STEP_MILLIS = 1000L
    }
}

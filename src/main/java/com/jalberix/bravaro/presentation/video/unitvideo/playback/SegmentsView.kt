/*
 * Draws one translucent white bar per time range across the view's width. Each bar is placed
 * relative to the startTime to endTime window set by updateSegments, which also triggers a redraw.
 */
package com.jalberix.bravaro.presentation.video.unitvideo.playback

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class SegmentsView: View  {

    var segments: List<Pair<Long, Long>>? = null
    var startTime: Long? = null
    var endTIme: Long? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    private fun drawSegments(canvas: Canvas?, paint: Paint) {
        var left: Float
        var right: Float

        val duration = endTIme!! - startTime!!

        segments?.forEach {
            // Example: with startTime 0, endTime 100 and width 500, the segment (20, 40) spans x
            // from 100 to 200. Multiplying by width before dividing keeps Long precision.
            left = ((it.first - startTime!!) * width).toFloat() / (duration.toFloat())
            right = ((it.second - startTime!!) * width).toFloat() / (duration.toFloat())
            canvas?.drawRect(left, 0f, right, height.toFloat(), paint)
        }
    }

    fun updateSegments(segments: List<Pair<Long, Long>>, startTime: Long, endTime: Long) {
        this.segments = segments
        this.endTIme = endTime
        this.startTime = startTime
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#66FFFFFF")
        // Nothing is drawn until updateSegments has set startTime.
        if (startTime != null) drawSegments(canvas, paint)
    }
}

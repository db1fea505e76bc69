package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.tracking.MapDelegate
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/**
 * The map's scale bar: a line of a round length (1, 2 or 5 times a power of ten metres) no longer
 * than the view, worked out from the attached map's camera latitude and zoom, with its length
 * written above it.
 */
class ScaleLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var map: MapDelegate? = null
    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        strokeWidth = 2 * density
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 12 * density
    }

    fun attachMap(map: MapDelegate) {
        this.map = map
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val camera = try {
            map?.getCameraPosition()
        } catch (e: Exception) {
            null
        } ?: return
        // Web Mercator: metres per dp at the camera's latitude and zoom (256 dp tiles).
        val metersPerPixel = 156543.03392 * cos(Math.toRadians(camera.latitude)) / 2.0.pow(camera.zoom.toDouble()) / density
        if (metersPerPixel <= 0.0 || width == 0) return
        val maxMeters = metersPerPixel * width
        val magnitude = 10.0.pow(floor(log10(maxMeters)))
        val meters = listOf(5.0, 2.0, 1.0).map { it * magnitude }.first { it <= maxMeters }
        val lineLength = (meters / metersPerPixel).toFloat()
        val y = height - linePaint.strokeWidth
        canvas.drawLine(0f, y, lineLength, y, linePaint)
        val label = if (meters >= 1000) "${(meters / 1000).toInt()} km" else "${meters.toInt()} m"
        canvas.drawText(label, 0f, y - 4 * density, textPaint)
    }
}

/*
 * Builds the bitmaps used as map markers, one kind for clusters and one for single items. Cluster
 * icons start from a shared 44dp circle and get the item count drawn on top. Item icons come from
 * one of two paths chosen by setRemoteIconsEnabled: each item's remote image loaded through Glide
 * and given an optional direction arrow, or a bundled icon picked by moving or ignition state and
 * rotated by heading. Both paths end in composeIcon, which centers the icon on a square canvas and
 * can add a selection circle and a direction arrow.
 */
package clustering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.core.graphics.applyCanvas
import br.rastreasul.rastreasul.R
import entities.UnitMarker
import app.utils.GlideApp
import app.utils.IconModel
import app.utils.ViewUtils

class ClusterIconGenerator<T : ClusterItem>(private val context: Context) : IconGenerator<T> {

    /**
     * Each bundled drawable is turned into a bitmap once, at construction, at its intrinsic size,
     * and later calls reuse that bitmap.
     */
    private val navigationIcon = loadDrawable(R.drawable.ic_unit_navigation)
    private val stopIcon = loadDrawable(R.drawable.ic_unit_stop)
    private val stopIgnitionIcon = loadDrawable(R.drawable.ic_unit_stop_with_ignition)
    private val arrowIcon = loadDrawable(R.drawable.ic_arrow_direction)

    /**
     * A 44dp filled circle in the primary color with a 2dp white ring; every cluster icon starts
     * from this image.
     */
    private val clusterBackground = Bitmap.createBitmap(
        ViewUtils.dpToPx(44f),
        ViewUtils.dpToPx(44f),
        Bitmap.Config.ARGB_8888
    ).apply {
        eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(this)
        val diameter = ViewUtils.dpToPx(44f)
        val strokeWidth = ViewUtils.dpToPx(2f)
        // shr 1 halves the diameter. Subtracting the stroke width keeps the ring inside the
        // bitmap, because the ring is drawn centered on the circle's edge.
        val radius = (diameter shr 1) - strokeWidth

        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.colorPrimary)
            style = Paint.Style.FILL
            isFilterBitmap = true
        }.also { canvas.drawCircle((diameter shr 1).toFloat(), (diameter shr 1).toFloat(), radius.toFloat(), it) }

        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            this.strokeWidth = ViewUtils.dpToPx(2f).toFloat()
            style = Paint.Style.STROKE
            isAntiAlias = true
        }.also { canvas.drawCircle((diameter shr 1).toFloat(), (diameter shr 1).toFloat(), radius.toFloat(), it) }
    }

    @Suppress("SameParameterValue")
    private fun loadDrawable(resId: Int): Bitmap {
        // If getDrawable returns null for the id, the !! below throws.
        val drawable = ContextCompat.getDrawable(context, resId)
        return Bitmap.createBitmap(
            drawable!!.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        ).applyCanvas {
            drawable.setBounds(0, 0, width, height)
            drawable.draw(this)
        }
    }

    private val countPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        textSize = ViewUtils.dpToPx(16f).toFloat()
        typeface = Typeface.DEFAULT
    }

    /**
     * Read on every getItemIcon call. False picks the bundled state icons; true loads each item's
     * own image.
     */
    private var loadRemoteIcons = false

    fun setRemoteIconsEnabled(enabled: Boolean) {
        loadRemoteIcons = enabled
    }

    override fun getClusterIcon(cluster: Cluster<T>): Bitmap {
        val bitmap = clusterBackground.run { Bitmap.createBitmap(this) }
        return Canvas(bitmap).run {
            val count = cluster.items.size
            // Counts above 99 are capped, so a cluster of 150 items shows "99+" and the label
            // width stays bounded.
            val text = if (count > 99) ViewUtils.formatNumber(99) + "+" else ViewUtils.formatNumber(count)
            countPaint.run {
                val textWidth = measureText(text)
                // x centers the measured text. y is the baseline, set a quarter of the 16dp size
                // below the middle; for example, a 132px bitmap with 16dp = 48px gives (132 + 24)
                // * 0.5 = 78.
                drawText(
                    text,
                    ((width - textWidth) * .5f),
                    ((height + ViewUtils.dpToPx(16f) / 2) * .5f),
                    this
                )
            }
            bitmap
        }
    }
    override fun getItemIcon(clusterItem: T): Bitmap {
        // Items that are not a UnitMarker fall back to direction 0, not selected, no arrow, and
        // the stop icon.
        val unitMarker = clusterItem as? UnitMarker

        val direction = unitMarker?.direction ?: 0
        val isRotation = unitMarker?.isRotatable ?: false
        val showDirection = unitMarker?.showDirection ?: false
        val isSelected = unitMarker?.isSelected ?: false

        // The URL is cut at "?sid=". The part before it is loaded, and the part after it, or null
        // when absent, goes to IconModel as accessToken.
        val iconUrlSplit = unitMarker?.iconUrl?.split("?sid=")
        val iconUrl = iconUrlSplit?.get(0)
        val accessToken = iconUrlSplit?.getOrNull(1)

        if (loadRemoteIcons) {
            try {
                // submit(...).get() blocks the calling thread until Glide delivers the bitmap or
                // fails. Any exception falls through to the catch.
                val icon = GlideApp.with(context).asBitmap().load(IconModel(iconUrl ?: "", accessToken))
                    .override(ViewUtils.dpToPx(30f), ViewUtils.dpToPx(30f))
                    .placeholder(R.drawable.ic_car_default)
                    .centerCrop().submit(ViewUtils.dpToPx(30f), ViewUtils.dpToPx(30f)).get()

                return composeIcon(
                    icon,
                    arrowIcon,
                    direction,
                    showDirection,
                    ViewUtils.dpToPx(45f),
                    isSelected,
                    isRotation
                )
            } catch (error: Exception) {
                // On failure the plain default drawable is returned, with no selection circle or
                // arrow.
                return loadDrawable(R.drawable.ic_car_default)
            }
        } else {
            // Only a moving unit's icon is rotated by its direction; stopped icons keep angle 0.
            // The same bitmap is passed as the arrow and showDirection is false, so no arrow is
            // drawn.
            var iconDirection = 0
            val icon = if (unitMarker?.isMoving == true) {
                iconDirection = unitMarker.direction ?: 0
                navigationIcon
            } else if (unitMarker?.hasIgnition == true) {
                stopIgnitionIcon
            } else {
                stopIcon
            }

            return composeIcon(icon, icon, iconDirection, false, ViewUtils.dpToPx(45f), isSelected, true)
        }
    }

    /**
     * The square canvas side is radius plus, when showDirection is true, the arrow's height, so
     * the arrow fits outside the icon. For example, a radius of 135px and an arrow of 30px give a
     * 165px square.
     */
    private fun composeIcon(
        bitmapIcon: Bitmap,
        bitmapArrowIcon: Bitmap,
        direction: Int,
        showDirection: Boolean,
        radius: Int,
        isSelected: Boolean?,
        composeDirection: Boolean
    ): Bitmap {
        val iconWidth: Int = bitmapIcon.width
        val iconHeight: Int = bitmapIcon.height
        var arrowSize = 0
        if (showDirection) {
            arrowSize = bitmapArrowIcon.height
        }
        val size = radius + arrowSize
        val composedBitmap = Bitmap.createBitmap(size, size, bitmapIcon.config!!)
        // At angles that are not multiples of 90, rotating through a Matrix returns a bitmap whose
        // bounds grow to fit the turned image. The offsets below center it using its actual width
        // and height.
        val iconBitmap: Bitmap? = if (composeDirection) {
            val matrix = Matrix()
            matrix.postRotate(direction.toFloat())
            Bitmap.createBitmap(bitmapIcon, 0, 0, iconWidth, iconHeight, matrix, true)
        } else {
            bitmapIcon
        }
        val iconCanvas = Canvas(composedBitmap)
        iconCanvas.drawColor(Color.TRANSPARENT)
        iconCanvas.drawBitmap(
            iconBitmap!!,
            (size / 2 - iconBitmap.width / 2).toFloat(),
            (size / 2 - iconBitmap.height / 2).toFloat(),
            null
        )
        // Only a selected item or a direction arrow needs this second pass; otherwise the centered
        // icon is returned as is.
        if (isSelected == true || showDirection) {
            val margin: Int = ViewUtils.dpToPx(5f)

            // Draw the selected marker effect
            val sizeIllustrated: Int = if (composedBitmap.height > composedBitmap.width) {
                composedBitmap.height
            } else {
                composedBitmap.width
            }

            val effectBitmap =
                Bitmap.createBitmap(size, size, composedBitmap.config!!)
            val effectCanvas = Canvas(effectBitmap)

            // Draw the circle that represents selection
            val canvasCenterX = (effectCanvas.width / 2)
            val canvasCenterY = (effectCanvas.height / 2)
            if (isSelected == true) {
                val circleBackground = Paint()
                circleBackground.color = ContextCompat.getColor(context, R.color.colorPrimary)
                circleBackground.alpha = 77 // alpha out of 255
                circleBackground.isAntiAlias = true
                // The circle's radius is (size - arrowSize) / 2, which is half the radius
                // argument, so the space reserved for the arrow stays outside it.
                effectCanvas.drawCircle(
                    canvasCenterX.toFloat(),
                    canvasCenterY.toFloat(),
                    (size.toFloat() - arrowSize) / 2,
                    circleBackground
                )
            }
            effectCanvas.drawBitmap(
                composedBitmap,
                (canvasCenterX - sizeIllustrated / 2).toFloat(),
                ((canvasCenterY - sizeIllustrated / 2).toFloat()),
                null
            )

            // Rotate and draw the vehicle direction
            if (showDirection) {
                // The arrow sits on a circle around the center, with angles measured clockwise
                // from straight up. Direction 0 gives cos(-90°) = 0 and sin(-90°) = -1, placing it
                // arrowOffSet above the center, while 90 places it to the right. The canvas is
                // then rotated about that point so the arrow points along the heading.
                val arrowOffSet = effectCanvas.height / 2 - arrowSize / 2 + (margin).toDouble()
                val x =
                    canvasCenterX + Math.cos(Math.PI * (direction - 90) / 180) * arrowOffSet
                val y =
                    canvasCenterY + Math.sin(Math.PI * (direction - 90) / 180) * arrowOffSet
                effectCanvas.rotate(direction.toFloat(), x.toFloat(), y.toFloat())
                effectCanvas.drawBitmap(
                    bitmapArrowIcon,
                    x.toFloat() - arrowSize / 2,
                    y.toFloat() - arrowSize / 2,
                    null
                )
            }

            return effectBitmap
        }
        return composedBitmap
    }
}

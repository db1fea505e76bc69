/*
 * Paints a group marker: a primary-colour circle filling a square bitmap, with the group's item
 * count centred in white.
 */
package clustering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.content.ContextCompat
import br.rastreasul.rastreasul.R

/** Draws the icon of a group of events on the map: a circle in the app's colour with the count. */
class EventRenderer<T : ClusterItem>(private val context: Context) {

    fun getClusterIcon(cluster: Cluster<T>): Bitmap {
        val density = context.resources.displayMetrics.density
        // The size is 36 dp in pixels; at density 2 that is 72, giving a circle of radius 36 that
        // touches every edge.
        val size = (36 * density).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.colorPrimary) }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circle)
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 14 * density
            textAlign = Paint.Align.CENTER
        }
        // ascent is negative, so subtracting half of descent + ascent lowers the baseline until
        // the middle of the text sits on the circle's centre.
        canvas.drawText(cluster.items.size.toString(), size / 2f, size / 2f - (text.descent() + text.ascent()) / 2, text)
        return bitmap
    }
}

/*
 * Draws the map marker for a point event as a bitmap of fixed size. The event's type picks a
 * colour resource, with one shared colour for every type not listed. A white disc fills the
 * bitmap, and a smaller disc in the type colour is painted over it, so only a white rim stays
 * visible.
 */
package icons

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.content.ContextCompat
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.UnitEvent
import model.EventType

/** The map icon of a point event: a disc in the colour of the event's type, ringed in white. */
object EventStylesHelper {

    /**
     * A null or unlisted type falls back to the "other" colour.
     */
    private fun colorOf(type: EventType?): Int {
        return when (type) {
            EventType.PARKING -> R.color.map_event_parking
            EventType.SPEEDING -> R.color.map_event_speeding
            EventType.FUELING -> R.color.map_event_fueling
            EventType.THEFT -> R.color.map_event_theft
            else -> R.color.map_event_other
        }
    }

    /**
     * Each call draws a new bitmap; no marker is cached.
     */
    fun getIcon(activity: Activity, event: UnitEvent): Bitmap {
        val size = ViewUtils.dpToPx(24f)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val center = size / 2f
        val ring = ViewUtils.dpToPx(2f).toFloat()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        // White is painted first and the coloured disc over it. At a density where 24dp is 72px,
        // the centre is 36 and the ring 6, so the coloured radius is 30.
        canvas.drawCircle(center, center, center, paint)
        paint.color = ContextCompat.getColor(activity, colorOf(EventType.fromType(event.type)))
        canvas.drawCircle(center, center, center - ring, paint)
        return bitmap
    }
}

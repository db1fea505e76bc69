package app.track.unitparameters

import android.content.Context
import br.rastreasul.rastreasul.R
import java.util.Locale

/** Speed and mileage of the unit parameters card in the unit's measure system (0 and 3 are metric). */
object ActionsHelper {

    private const val KM_PER_MILE = 1.609344

    private fun isMetric(measureSystem: Int?): Boolean = measureSystem == null || measureSystem == 0 || measureSystem == 3

    /** "60 km/h" or "60 mph"; null without a speed. */
    fun formatSpeed(context: Context, speed: Int?, measureSystem: Int?): String? {
        speed ?: return null
        val unit = context.getString(if (isMetric(measureSystem)) R.string.km_h else R.string.mph)
        return "$speed $unit"
    }

    /** The track's mileage (given in km) as km, or as miles for the imperial systems; null without one. */
    fun formatMileage(context: Context, mileageInKm: Double?, measureSystem: Int?): String? {
        mileageInKm ?: return null
        return if (isMetric(measureSystem)) {
            String.format(Locale.getDefault(), "%.2f %s", mileageInKm, context.getString(R.string.km))
        } else {
            String.format(Locale.getDefault(), "%.2f %s", mileageInKm / KM_PER_MILE, context.getString(R.string.mi))
        }
    }
}

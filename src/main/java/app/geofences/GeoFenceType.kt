/*
 * Three geofence shapes, each pairing a private numeric id with its icon drawable.
 */
package app.geofences

import androidx.annotation.DrawableRes
import br.rastreasul.rastreasul.R

enum class GeoFenceType(private val id: Int, @DrawableRes val iconRes: Int) {
	LINE(0x01, R.drawable.ic_geofence_line),
	POLYGON(0x02, R.drawable.ic_geofence_poly),
	CIRCLE(0x03, R.drawable.ic_geofence_circle);
}

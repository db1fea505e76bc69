package app.map.google

import com.google.android.gms.maps.model.Polyline

/** The polylines drawn for one unit trace. */
class TracePolylines(val polylines: List<Polyline>)

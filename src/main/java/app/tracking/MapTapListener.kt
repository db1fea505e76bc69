package app.tracking

/** Told where the user tapped a map, with the zoom it showed. */
interface MapTapListener {
    fun onMapTap(lat: Double, lon: Double, zoom: Int)
}

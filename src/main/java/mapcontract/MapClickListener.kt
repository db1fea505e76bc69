package mapcontract

/** Told by a map engine (MapDelegate). */
interface MapClickListener {
    fun onMapClick(latitude: Double, longitude: Double, zoom: Int)
}

package mapcontract

/** Told by a map engine (MapDelegate). */
interface MapLongClickListener {
    fun onMapLongClick(latitude: Double, longitude: Double, zoom: Int)
}

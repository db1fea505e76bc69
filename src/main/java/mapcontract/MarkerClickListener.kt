package mapcontract

/** Told by a map engine (MapDelegate). */
interface MarkerClickListener {
    fun onMarkerClick(tag: Any?)
}

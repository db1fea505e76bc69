package mapcontract

/** Told by a map engine (MapDelegate). */
interface ZoomChangeListener {
    fun onZoomChanged()
}

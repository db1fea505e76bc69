package mapcontract

/** Told by a map engine (MapDelegate). */
interface MapReadyListener {
    fun onMapReady()
}

package mapcontract

/** Told by a map engine (MapDelegate). */
interface MapDragListener {
    fun onMapDragStarted()
}

package app.tracking

/** Told when the map itself (not a marker) is tapped. */
interface MapListener {
    fun onMapClick()
}

package app.tracking

/** Told when a map has loaded and can take markers and camera moves. */
interface MapCallbacks {
    fun onMapReady() {}
}

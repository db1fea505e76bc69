package app.tracking

/** Told where the camera of a map stopped. */
interface CameraChangeListener {
    fun onCameraChanged(latitude: Double, longitude: Double, zoom: Float, bearing: Float)
}

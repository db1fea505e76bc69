package mapcontract

/** Told by a map engine (MapDelegate). */
interface CameraChangeListener {
    fun onCameraChanged(latitude: Double, longitude: Double, zoom: Float, bearing: Float)
}

package app.tracking

/** Told when a map's camera stops moving. */
interface CameraIdleListener {
    fun onCameraIdle()
}

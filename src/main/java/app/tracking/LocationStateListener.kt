package app.tracking

/** Told when the map starts or stops tracking the user's location. */
interface LocationStateListener {
    fun onLocationEnabled(enabled: Boolean)
}

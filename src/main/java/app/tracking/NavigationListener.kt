package app.tracking

/** Told when the map's trips or route button is pressed. */
interface NavigationListener {
    fun openTrips()
}

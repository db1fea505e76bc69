package interactor

/**
 * Which page of the geofences screen was shown last, for the app's lifetime: the groups page
 * (true) or the geofence list (false).
 */
class GeoFencesTabStore {
    @Volatile
    var groupsShown: Boolean = false
}

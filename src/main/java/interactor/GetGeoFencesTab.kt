package interactor

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * The geofences screen's mode as SetGeoFencesTab kept it: 1 while the geofence list was shown
 * last, 0 when the groups page was (the screen turns this into its page index).
 */
class GetGeoFencesTab(private val store: GeoFencesTabStore) : UseCase<Int>() {

    override suspend fun run(): Either<ApiError, Int> =
        right(if (store.groupsShown) 0 else 1)
}

/*
 * Records whether the geofences screen shows groups: setFlag builds a new use case carrying the
 * flag, and run writes it to the shared store.
 */
package interactor

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * Keeps which page of the geofences screen is shown: `setFlag(groupsShown).execute { }`.
 */
class SetGeoFencesTab(
    private val store: GeoFencesTabStore,
    private val groupsShown: Boolean = false
) : UseCase<Unit>() {

    /**
     * The receiver keeps its own flag, so the returned copy is what must be executed.
     */
    fun setFlag(groupsShown: Boolean): SetGeoFencesTab = SetGeoFencesTab(store, groupsShown)

    override suspend fun run(): Either<ApiError, Unit> {
        store.groupsShown = groupsShown
        return right(Unit)
    }
}

package app.units4

import app.event.EventSubscriber
import app.event.EventType
import app.mapper.toUnitModel
import app.model.UnitModel
import app.result.Either
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.GetAllUnits
import flags.FeatureFlags
import mapobjects.CameraPosition2

/**
 * Loads the units for the map tab, sends later position updates to the map and opens the unit
 * the user picks.
 */
class UnitsMapPresenter(
    private val getAllUnits: GetAllUnits,
    private val navigator: Navigator,
    subscriber: EventSubscriber
) : SubscriptionPresenter<UnitsMapView>(subscriber), ActionType {

    private var savedCamera: CameraPosition2? = null

    override val cameraPosition: CameraPosition2?
        get() = savedCamera

    override fun setCameraPosition(position: CameraPosition2?) {
        savedCamera = position
    }

    override fun selectUnit(unitId: Long, name: String, unit: UnitModel?) {
        navigator.showUnitMenu(unitId, name, false, unit)
    }

    override fun refreshMap() {
        loadUnits { units -> runOnView { it.addUnits(units) } }
    }

    override fun showMap() {
        refreshMap()
        // Later updates move the markers; the list keeps the units it shows.
        subscribe(EventType.UNIT_UPDATE) {
            loadUnits { units -> runOnView { it.setUnits(units) } }
        }
    }

    override fun showOfflineMessage() {
        if (FeatureFlags.isOfflineMode) {
            runOnView { it.setNetworkAvailable(false) }
        }
    }

    private fun loadUnits(onUnits: (List<UnitModel>) -> Unit) {
        getAllUnits.execute { result ->
            if (result is Either.Right) onUnits(result.r.map { it.toUnitModel() })
        }
    }
}

package app.units

import androidx.lifecycle.ViewModel
import app.event.EventSubscriber
import app.event.EventType
import app.usecase.GetAllUnits
import app.usecase.LoadSettings
import geo.GeoPoint
import trace.UnitTrace

/**
 * The units' recent paths (traces) that the maps draw, kept for the activity's life. Traces are
 * drawn only while the "unit trace" setting is on; refresh() reads the setting again and drops
 * the traces of units that are gone. A settings change refreshes at once.
 */
class UnitsEventHandler(
    private val eventSubscriber: EventSubscriber,
    private val getAllUnits: GetAllUnits,
    private val loadSettings: LoadSettings
) : ViewModel() {

    private val unitTraces = LinkedHashMap<Long, UnitTrace>()

    var isEnabled: Boolean = false
        private set

    val traces: Collection<UnitTrace> get() = unitTraces.values

    private val settingsSubscription = eventSubscriber.subscribe(EventType.SETTINGS_UPDATE) { refresh() }

    fun refresh() {
        loadSettings.execute { result ->
            result.fold({}, { isEnabled = it.isUseUnitTrace })
        }
        getAllUnits.execute { result ->
            result.fold({}, { units ->
                val ids = units.map { it.id }.toSet()
                unitTraces.keys.retainAll(ids)
            })
        }
    }

    fun getTrace(unitId: Long): UnitTrace? = unitTraces[unitId]

    /** Adds a position to the unit's trace. */
    fun addPoint(unitId: Long, latitude: Double, longitude: Double) {
        val trace = unitTraces.getOrPut(unitId) { UnitTrace(unitId) }
        trace.segments.getOrPut(0) { mutableListOf() }.add(GeoPoint(latitude, longitude))
    }

    fun clear() {
        unitTraces.clear()
    }

    override fun onCleared() {
        eventSubscriber.unsubscribe(settingsSubscription)
    }
}

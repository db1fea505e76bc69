/*
 * Holds the state for a unit card in three separate read-only StateFlows: the card configuration,
 * an address string per unit, and geofence results per unit. Call loadUnitCardConfiguration to
 * fill the configuration. If no stored configuration exists or loading fails, it falls back to
 * observeSettings, which derives the display type from settings and persists it. loadAddresses and
 * loadGeoFences each launch a coroutine in viewModelScope, collect a use-case flow, and merge each
 * result into a map keyed by unit id. Analytics events are posted as side effects of configuration
 * loads.
 */
package unitcard.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.AppPreferences
import app.unitcard.GetUnitCardConfiguration
import app.unitcard.SaveUnitCardConfiguration
import app.usecase.AnalyticsPostEvent
import app.usecase.GetAddresses
import app.usecase.GetGeoFences
import app.usecase.LoadSettings
import carddata.UnitCardData
import carddata.UnitCardMapper
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.Position
import app.unitcard.model.DisplayValueType
import geo.GeoPoint
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class UnitCardViewModel(
    private val loadUnitCardConfiguration: GetUnitCardConfiguration,
    private val saveUnitCardConfiguration: SaveUnitCardConfiguration,
    private val loadSettings: LoadSettings,
    private val getAddresses: GetAddresses,
    private val getGeoFences: GetGeoFences,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val sessionRepository: AppPreferences
) : ViewModel() {
    /**
     * Holds UnitCardData.initial() until a configuration or settings value arrives; each later
     * write replaces the whole value.
     */
    private val mutableUnitCardState = MutableStateFlow(UnitCardData.initial())
    val unitCardConfiguration = mutableUnitCardState.asStateFlow()

    // Takes the display type from the settings and saves the resulting configuration
    private fun observeSettings() {
        // The left branch of fold is empty, so a settings failure leaves the card state unchanged.
        loadSettings.execute { states ->
            states.fold({}, {
                // A true isUseGeofencesInsteadAddress gives GEO_FENCES and false gives ADDRESS;
                // copy keeps every other field.
                mutableUnitCardState.value = mutableUnitCardState.value.copy(displayValueType = if (it.isUseGeofencesInsteadAddress) DisplayValueType.GEO_FENCES else DisplayValueType.ADDRESS)
                // The save runs after the in-memory update, so the persisted configuration matches
                // the exposed state.
                saveUnitCardConfiguration.save(UnitCardMapper.toDomain(mutableUnitCardState.value))
                it
            })
        }
    }

    /**
     * Maps each unit id to one joined address string, so cards for several units can share this
     * flow.
     */
    private val mutableAddressesState = MutableStateFlow(UnitCardMessages())
    val addresses = mutableAddressesState.asStateFlow()

    fun loadAddresses(unitId: Long, geoPoint: GeoPoint?, distanceMeasureForAddressString: String) {
        // A null point returns before any coroutine starts, and the unit's previous entry is left
        // as it was.
        if (geoPoint == null) return
        viewModelScope.launch {
            getAddresses(
                Position(
                    latitude = geoPoint.latitude,
                    longitude = geoPoint.longitude
                ),
                distanceMeasureForAddressString
            )
                .collectLatest { addresses ->
                    addresses.fold(
                        onSuccess = { address ->
                            mutableAddressesState.value = mutableAddressesState.value.let {
                                // Copying the map avoids mutating the current state value; an
                                // existing entry for the same unit is overwritten.
                                val set = it.addresses.toMutableMap()
                                // Names "Main St" and "5" give "Main St, 5"; an empty list gives
                                // an empty string.
                                set[unitId] = address.joinToString(", ") { it.name }
                                it.copy(addresses = set)
                            }
                        },
                        onFailure = {}
                    )
                }
        }
    }

    private val mutableGeoFencesState = MutableStateFlow(ActionType())
    val geoFences = mutableGeoFencesState.asStateFlow()

    fun loadGeoFences(unitId: Long, geoPoint: GeoPoint?) {
        if (geoPoint == null) return

        // Every call starts a new collector, so repeated calls for one unit all write the same key
        // and the last emission wins.
        viewModelScope.launch {
            getGeoFences(
                Position(
                    latitude = geoPoint.latitude,
                    longitude = geoPoint.longitude
                )
            ).collectLatest { geofences ->
                geofences.fold(
                    onSuccess = { geoFences ->
                        mutableGeoFencesState.value = mutableGeoFencesState.value.let {
                            val set = it.geoFences.toMutableMap()
                            set[unitId] = geoFences
                            it.copy(geoFences = set)
                        }
                    },
                    onFailure = {}
                )
            }
        }
    }

    fun loadUnitCardConfiguration() {
        viewModelScope.launch {
            // With collectLatest, a new emission cancels any unfinished handling of the previous
            // one.
            loadUnitCardConfiguration.observeUnitCardConfiguration().collectLatest { result ->
                result.fold(
                    ifRight = { unitCardConfiguration ->
                        if (unitCardConfiguration != null) {
                            mutableUnitCardState.value =
                                UnitCardMapper.fromDomain(unitCardConfiguration)
                            // Runs on every non-null emission, not only the first, so traffic is
                            // switched off and the event is re-sent each time.
                            if (sessionRepository.isMapVisible()) {
                                sessionRepository.setShowTraffic(false)
                                analyticsPostEvent(AnalyticsEvent("card_customized")).execute()
                            }
                            if (sessionRepository.isPremium) {
                                sessionRepository.setShowMap(false)
                                analyticsPostEvent(
                                    AnalyticsEvent(
                                        name = "card_sensors",
                                        param = "card_sensors_param",
                                        value = "${mutableUnitCardState.value.sensors.size}"
                                    )
                                ).execute()
                            }
                        } else {
                            // Both a null configuration and a failed load fall back to the
                            // settings-derived display type.
                            observeSettings()
                        }
                    },
                    ifLeft = { observeSettings() }
                )
            }
        }
    }

    fun postAnalyticsEvent(event: AnalyticsEvent) {
        // Builds the event use case and executes it at once, without waiting on viewModelScope.
        analyticsPostEvent(event).execute()
    }
}

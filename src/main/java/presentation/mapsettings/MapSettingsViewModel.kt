/*
 * Backs the map settings screen by loading stored settings into state flows and saving each change
 * the user makes. observeSettings fills three things: settingsState, clusteringAvailableState, and
 * settingsFlags, a local copy of the feature flags rebuilt from the loaded settings. Every toggle
 * setter follows the same order: it updates settingsFlags, saves through a copy of saveSettings,
 * then calls observeSettings again once the save finishes so the flows show what was stored.
 * Setters that take updateSettings also post a "map_adjustment" analytics event whose value ends
 * in _on or _off.
 */
package presentation.mapsettings

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.Settings
import app.data.AppPreferences
import app.event.EventPublisher
import flags.SettingsFlag
import flags.SettingsFlags
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import map.MapType
import app.tracking.BaseMapController
import tracking.MapTypeTitles
import app.usecase.AnalyticsPostEvent
import app.usecase.ItemCountUseCase
import app.usecase.LoadSettings
import usecase.SaveSettings

class MapSettingsViewModel(
    private val context: Context,
    private val loadSettings: LoadSettings,
    private val saveSettings: SaveSettings,
    private val eventObservable: EventPublisher,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val getMonitoringUnitsCount: ItemCountUseCase,
    private val sessionRepository: AppPreferences
) : MapSettingsViewModelBase() {
    /**
     * Stays null until a load succeeds, so the UI can tell "not loaded yet" apart from real
     * settings.
     */
    private val settingsState = MutableStateFlow<Settings?>(null)
    private val settingsFlow = settingsState.asStateFlow()
    /**
     * Starts true, so clustering counts as available until the item count arrives or if that count
     * fails.
     */
    private val clusteringAvailableState = MutableStateFlow(true)
    private val clusteringAvailable = clusteringAvailableState.asStateFlow()
    /**
     * Only the failure branch of loadSettings sets this to true.
     */
    private val settingsLoadedState = MutableStateFlow(false)
    private val settingsLoaded = settingsLoadedState.asStateFlow()

    /**
     * Holds the flag values that each setter sends to saveSettings. It should be rebuilt by
     * observeSettings before any setter runs; otherwise the flags the user did not touch are saved
     * from SettingsFlags.initial().
     */
    private var settingsFlags = SettingsFlags.initial()

    override fun mapTypeTitleRes(mapType: Int?): Int = MapTypeTitles.mapTypeTitleRes(mapType, context)
    override fun getMapTypeTitleResIds(): List<Int> = MapTypeTitles.getMapTypeTitleResIds(context.resources)
    override fun getSettingsFlow(): StateFlow<Settings?> = settingsFlow

    override fun observeSettings() {
        // Clustering is offered only for 100 or fewer items. For example, a count of 100 gives
        // true and 101 gives false. A failed count leaves the current value unchanged.
        getMonitoringUnitsCount.execute { result ->
            result.fold(
                { _ -> Unit },
                { count ->
                    viewModelScope.launch { clusteringAvailableState.value = count <= 100L }
                }
            )
        }
        loadSettings.execute { result ->
            result.fold(
                { viewModelScope.launch { settingsLoadedState.value = true } },
                { settings ->
                    viewModelScope.launch {
                        // The state is written in viewModelScope, whatever thread the callback
                        // runs on. Each flag is then copied from the loaded settings, one update
                        // call at a time, so the next saves start from the stored values.
                        settingsState.value = settings
                        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.TRAFFIC, settings.isUseGoogleTraffic)
                        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.UNIT_ICON, settings.isUseIcon)
                        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.UNIT_NAME, settings.isUseUnitName)
                        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.DRIVER_NAME, settings.isUseDriverName)
                        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.GROUP_UNITS, settings.isClustering)
                        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.GEO_FENCES, settings.isShowGeofences)
                        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.UNIT_TRACE, settings.isUseUnitTrace)
                    }
                }
            )
        }
    }

    override fun isMapTypeAllowed(mapType: Int): Boolean {
        // The YANDEX id is always allowed. Any other id must pass MapType.isValid, and the base
        // map controller must also report MAP_GOOGLE.
        return mapType == MapType.YANDEX.id || (MapType.isValid(mapType) && BaseMapController.getMapType(context) == BaseMapController.Companion.MapType.MAP_GOOGLE)
    }

    override fun getClusteringAvailability(): StateFlow<Boolean> = clusteringAvailable

    override fun resetSettings() {
        saveSettings.copy().execute()
    }

    override fun setMapType(mapType: Int, updateBaseMap: Boolean) {
        // updateBaseMap is passed as showLabels. Settings are reloaded after the save completes.
        saveSettings.copy(
            mapType = mapType,
            showLabels = updateBaseMap
        ).execute { observeSettings() }
    }

    override fun setUnitGrouping(enabled: Boolean, updateSettings: Boolean) {
        // The flag is updated before the save, so the saved flags already include this change.
        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.GROUP_UNITS, enabled)
        saveSettings.copy(settingsFlags = settingsFlags).execute { observeSettings() }
        // updateSettings only controls the analytics event; the save happens either way. For
        // example, enabled = false gives "icon-grouping_off".
        if (updateSettings) {
            val value = if (enabled) "icon-grouping_on" else "icon-grouping_off"
            analyticsPostEvent(AnalyticsEvent("map_adjustment", "settings_type", value))
                .execute { }
        }
    }

    override fun setGeoFences(enabled: Boolean, updateSettings: Boolean) {
        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.GEO_FENCES, enabled)
        saveSettings.copy(settingsFlags = settingsFlags).execute { observeSettings() }
        if (updateSettings) {
            val value = if (enabled) "geofences_on" else "geofences_off"
            analyticsPostEvent(AnalyticsEvent("map_adjustment", "settings_type", value))
                .execute { }
        }
    }

    override fun setUnitLabels(enabled: Boolean, updateBaseMap: Boolean) {
        // Unit labels are not part of settingsFlags, so this save sends plain fields, and
        // settingsFlags is left alone until the reload.
        saveSettings.copy(
            showLabels = updateBaseMap,
            unitLabels = enabled
        ).execute { observeSettings() }
    }

    override fun setDriverNames(enabled: Boolean, updateSettings: Boolean) {
        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.DRIVER_NAME, enabled)
        saveSettings.copy(settingsFlags = settingsFlags).execute { observeSettings() }
        // Turning driver names on while the preferences report isExpanded also turns off
        // showLabels in those preferences and posts a separate "set_driver_names" event. Turning
        // them off skips this step.
        if (
            sessionRepository.isExpanded &&
            enabled
        ) {
            sessionRepository.setShowLabels(false)
            analyticsPostEvent(AnalyticsEvent("set_driver_names")).execute { }
        }
        if (updateSettings) {
            // This event is separate from the one above. With isExpanded true, enabled true and
            // updateSettings true, both events are posted.
            val value = if (enabled) "driver-names_on" else "driver-names_off"
            analyticsPostEvent(AnalyticsEvent("map_adjustment", "settings_type", value))
                .execute { }
        }
    }

    override fun setUnitIcon(enabled: Boolean, updateSettings: Boolean) {
        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.UNIT_ICON, enabled)
        saveSettings.copy(settingsFlags = settingsFlags).execute { observeSettings() }
        if (updateSettings) {
            val value = if (enabled) "unit-icons_on" else "unit-icons_off"
            analyticsPostEvent(AnalyticsEvent("map_adjustment", "settings_type", value))
                .execute { }
        }
    }

    override fun setUnitNames(enabled: Boolean, updateSettings: Boolean) {
        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.UNIT_NAME, enabled)
        saveSettings.copy(settingsFlags = settingsFlags).execute { observeSettings() }
        if (updateSettings) {
            val value = if (enabled) "unit-names_on" else "unit-names_off"
            analyticsPostEvent(AnalyticsEvent("map_adjustment", "settings_type", value))
                .execute { }
        }
    }

    override fun setTraffic(enabled: Boolean, updateSettings: Boolean) {
        // For example, setTraffic(true, true) saves TRAFFIC = true and posts "traffic_on", while
        // setTraffic(true, false) saves the flag without posting anything.
        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.TRAFFIC, enabled)
        saveSettings.copy(settingsFlags = settingsFlags).execute { observeSettings() }
        if (updateSettings) {
            val value = if (enabled) "traffic_on" else "traffic_off"
            analyticsPostEvent(AnalyticsEvent("map_adjustment", "settings_type", value))
                .execute { }
        }
    }

    override fun setUnitTrace(enabled: Boolean, updateSettings: Boolean) {
        settingsFlags = SettingsFlags.update(settingsFlags, SettingsFlag.UNIT_TRACE, enabled)
        saveSettings.copy(settingsFlags = settingsFlags).execute { observeSettings() }
        if (updateSettings) {
            val value = if (enabled) "unit-trace_on" else "unit-trace_off"
            analyticsPostEvent(AnalyticsEvent("map_adjustment", "settings_type", value))
                .execute { }
        }
    }
}

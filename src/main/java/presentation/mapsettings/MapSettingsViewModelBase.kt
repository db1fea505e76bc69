/*
 * Defines the contract that the map settings screen uses: read-only flows for the settings and for
 * clustering availability, map type lookups, and one setter per setting. Callers are expected to
 * run observeSettings first so the flows and the implementation's flag copy hold the stored
 * values. In MapSettingsViewModel, the Boolean after enabled decides analytics or label handling,
 * not whether the value gets saved.
 */
package presentation.mapsettings

import androidx.lifecycle.ViewModel
import com.jalberix.bravaro.domain.entities.Settings
import kotlinx.coroutines.flow.StateFlow

abstract class MapSettingsViewModelBase : ViewModel() {
    abstract fun mapTypeTitleRes(mapType: Int?): Int
    abstract fun getMapTypeTitleResIds(): List<Int>
    /**
     * Emits null until settings load successfully.
     */
    abstract fun getSettingsFlow(): StateFlow<Settings?>
    abstract fun observeSettings()
    abstract fun isMapTypeAllowed(mapType: Int): Boolean
    abstract fun getClusteringAvailability(): StateFlow<Boolean>
    abstract fun resetSettings()
    abstract fun setMapType(mapType: Int, updateBaseMap: Boolean)
    abstract fun setUnitGrouping(enabled: Boolean, updateSettings: Boolean)
    abstract fun setGeoFences(enabled: Boolean, updateSettings: Boolean)
    abstract fun setUnitLabels(enabled: Boolean, updateBaseMap: Boolean)
    abstract fun setDriverNames(enabled: Boolean, updateSettings: Boolean)
    abstract fun setUnitIcon(enabled: Boolean, updateSettings: Boolean)
    abstract fun setUnitNames(enabled: Boolean, updateSettings: Boolean)
    abstract fun setTraffic(enabled: Boolean, updateSettings: Boolean)
    abstract fun setUnitTrace(enabled: Boolean, updateSettings: Boolean)
}

/*
 * Turns on a fixed set of feature flags, including navigation, tracking, alerts, map, routing,
 * geofence and reporting, by setting each listed FeatureFlags property to true.
 */
package initializers

import flags.FeatureFlags

class FeatureInitializer : Initializer {
    override fun initialize() {
        FeatureFlags.apply {
            isNavigationEnabled = true
            isTrackingEnabled = true
            isSyncReady = true
            isDarkTheme = true
            isAdminAccess = true
            isOfflineReady = true
            isVehicleAlerts = true
            isAlertsEnabled = true
            isMapEnabled = true
            isRoutingEnabled = true
            isGeofenceEnabled = true
            isReportingEnabled = true
        }
    }
}

package com.jalberix.bravaro.data.model.item

/**
 * The user's properties that the app uses: the units and groups chosen for monitoring (hosting
 * and mobile lists), the monitoring mode (m_mm2), map settings, geofence display settings and the time zone (tz: the offset
 * word that the session keeps). Numbers come as text.
 */
data class UserPropertyData(
    val hostingMonitoringUnitIds: List<Long>? = null,
    val mobileMonitoringUnitIds: List<Long>? = null,
    val monitoringMode: Int? = null,
    val hostingMonitoringGroupIds: Map<Long, List<Long>?>? = null,
    val mobileMonitoringGroupIds: Map<Long, List<Long>?>? = null,
    val mapSettings: String? = null,
    val geofenceInsteadAddress: String? = null,
    val showDirection: Boolean? = null,
    val moveDuration: String? = null,
    val geoDataSource: String? = null,
    val zlg: String? = null,
    val znsn: String? = null,
    val mapZones: String? = null,
    val mapZonesOld: String? = null,
    val mapLayer: String? = null,
    val gprsDuration: Long? = null,
    val timeZone: Int? = null
)

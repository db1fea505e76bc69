package com.jalberix.bravaro.domain.entities

/**
 * The user's app and map settings.
 */
data class Settings(
    val sessionId: String = "",
    val userId: Long = 0L,
    val baseUrl: String = "",
    val darkMode: Int = 0,
    val ringtoneId: Int = 0,
    val blockScreenMode: Int = 0,
    val isUseGeofencesInsteadAddress: Boolean = false,
    val isShowNotificationEventsInHistory: Boolean = false,
    val isUseGoogleTraffic: Boolean = false,
    val isUseIcon: Boolean = true,
    val isUseUnitName: Boolean = true,
    val isUseDriverName: Boolean = false,
    val isClustering: Boolean = false,
    val isClusteringAlreadyChangedAutomatically: Boolean = false,
    val isShowGeofences: Boolean = false,
    val isUseUnitTrace: Boolean = false,
    val isShowZoomButton: Boolean = false,
    val currentMapLayer: Int = 0
)

package com.jalberix.bravaro.data.model

/**
 * A signed-in session: its id, versions, start time (seconds), user and the service addresses.
 */
data class SessionData(
    val sessionId: String,
    val ajaxVersion: String,
    val localVersion: String,
    val sessionStartTime: Long,
    val user: UserData,
    val baseUrl: String,
    val videoApiUrl: String,
    val gisSessionId: String?,
    val gisGeocode: String,
    val gisRender: String
)

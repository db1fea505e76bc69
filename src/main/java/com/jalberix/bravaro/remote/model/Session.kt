package com.jalberix.bravaro.remote.model

import features.Features

/**
 * A session as the server answers a sign-in: its id (eid), versions, start time, user, features
 * and the service addresses.
 */
data class Session(
    val sessionId: String,
    val ajaxVersion: String,
    val localVersion: String,
    val sessionStartTime: Long,
    val user: User,
    val features: Features,
    val baseUrl: String,
    val videoApiUrl: String,
    val gisSessionId: String,
    val gisGeocode: String,
    val gisRender: String
)

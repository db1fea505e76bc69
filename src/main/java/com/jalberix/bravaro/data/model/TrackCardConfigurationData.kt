package com.jalberix.bravaro.data.model

/**
 * The stored track card settings; state is the name of a TrackCardConfigurationDomain.State.
 */
data class TrackCardConfigurationData(
    val state: String,
    val parametersExpanded: Boolean,
    val sensorsExpanded: Boolean
)

package com.jalberix.bravaro.domain.entities

/**
 * How the track player card is shown: its state and which of its sections are expanded.
 */
data class TrackCardConfigurationDomain(
    val state: State,
    val parametersExpanded: Boolean,
    val sensorsExpanded: Boolean
) {
    enum class State {
        COLLAPSED,
        EXPANDED
    }
}

package com.jalberix.bravaro.domain.entities

/**
 * The unit icon library: the base URL of the images, the session id to load them with and the
 * icons.
 */
data class UnitIconsModel(
    val baseUrl: String,
    val sid: String,
    val icons: List<UnitIconModel>?
)

package com.jalberix.bravaro.data.repository.map

/**
 * A map provider the session may use, with its key.
 */
data class MapProviderData(
    val provider: String,
    val key: String = ""
)

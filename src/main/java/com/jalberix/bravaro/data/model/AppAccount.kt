package com.jalberix.bravaro.data.model

/**
 * A stored account: its name, type, the server address it signs in to and its token.
 */
data class AppAccount(
    val name: String,
    val type: String,
    val sdkUrl: String,
    val token: String
)

/*
 * Holds an app account: its name, type, SDK URL and token.
 */
package com.jalberix.bravaro.domain.entities

data class AppAccount(
    val name: String,
    val type: String,
    val sdkUrl: String,
    val token: String
)

/*
 * Holds a user's id and name with settings, which default to a fresh Settings().
 */
package com.jalberix.bravaro.domain.entities

data class AppUser(
    val userId: Long,
    val name: String,
    val settings: Settings = Settings()
)

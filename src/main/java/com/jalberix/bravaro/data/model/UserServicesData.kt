package com.jalberix.bravaro.data.model

/**
 * Whether the account is unlimited and the names of the services it may use.
 */
data class UserServicesData(
    val isUnlim: Boolean,
    val allowedServices: List<String>
)

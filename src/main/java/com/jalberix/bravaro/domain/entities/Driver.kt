package com.jalberix.bravaro.domain.entities

data class Driver(
    val id: Long,
    val name: String?,
    val phone: String? = null
)

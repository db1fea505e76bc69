package com.jalberix.bravaro.domain.entities

data class ProfileField(
    val id: Long?,
    val name: String?,
    val value: String?
)

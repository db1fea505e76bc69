package com.jalberix.bravaro.domain.entities

data class Parameter(
    val name: String?,
    val value: String?,
    val time: Long?
)

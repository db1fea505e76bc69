package com.jalberix.bravaro.data.model

data class ProfileFieldData(
    val id: Long?,
    val name: String?,
    val value: String?
)

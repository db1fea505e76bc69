package com.jalberix.bravaro.data.model

data class ParameterData(
    val name: String?,
    val value: String?,
    val time: Long?
)

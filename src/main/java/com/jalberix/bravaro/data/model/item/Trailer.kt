package com.jalberix.bravaro.data.model.item

data class Trailer(
    val id: Long?,
    val name: String?
)

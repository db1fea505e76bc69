package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A point as the server sends it: time (seconds), latitude (y) and longitude (x).
 */
data class Point(
    @SerializedName("t") val time: Long?,
    @SerializedName("y") val y: Double?,
    @SerializedName("x") val x: Double?
)

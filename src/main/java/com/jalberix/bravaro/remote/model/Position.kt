package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A message position as the server sends it ("pos"). The server leaves the time out, so callers
 * set it from the message.
 */
class Position(
    @SerializedName("t") var time: Long = 0L,
    @SerializedName("y") var latitude: Double = 0.0,
    @SerializedName("x") var longitude: Double = 0.0,
    @SerializedName("z") var altitude: Double = 0.0,
    @SerializedName("s") var speed: Int = 0,
    @SerializedName("c") var course: Int = 0,
    @SerializedName("sc") var satellitesCount: Int = 0,
    @SerializedName("f") var flag: Long? = null
)

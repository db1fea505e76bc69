package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

/**
 * The current trip state of a unit ("trips" of its last events): moving (state 1 or 2) or
 * standing since from, with the trip figures.
 */
class Trip(
    @SerializedName("state") val state: Int? = null,
    @SerializedName("from") val from: Point? = null,
    @SerializedName("to") val to: Point? = null,
    @SerializedName("m") val distance: Double? = null,
    @SerializedName("max_speed") val maxSpeed: Int? = null,
    @SerializedName("avg_speed") val avgSpeed: Int? = null,
    @SerializedName("curr_speed") val currentSpeed: Int? = null
)

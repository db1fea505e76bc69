/*
 * Gson shape of one track message: time, type, optional position, and parameter and sensor maps
 * kept as raw JSON elements for later conversion.
 */
package com.jalberix.bravaro.remote.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class MessageModel(
    @SerializedName("t") val time: Long,
    @SerializedName("tp") val type: String,
    @SerializedName("pos") val position: Position?,
    @SerializedName("p") val parameters: Map<String, JsonElement>?,
    @SerializedName("sensors") val sensors: Map<String, JsonElement>?
)

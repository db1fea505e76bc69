package com.jalberix.bravaro.remote.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * An event of an item from the server's event queue: its type ("u" update, "m" message,
 * "d" deletion), the item id and the event data.
 */
data class ItemEvent(
    @SerializedName("t") val type: String,
    @SerializedName("i") val itemId: Long,
    @SerializedName("d") val data: JsonElement?
)

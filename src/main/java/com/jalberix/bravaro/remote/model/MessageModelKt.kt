/*
 * Converts parsed MessageModel records into TrackMessageData. Each message keeps its time and
 * type. Its position is stamped with the message time before being converted with the given
 * offset. Parameters become their JSON text, and sensor entries become TrackSensorData, dropping
 * any that fail.
 */
@file:JvmName("MessageModelKt")

package com.jalberix.bravaro.remote.model

import com.google.gson.JsonElement
import app.bravaro.parse.getObject
import app.bravaro.parse.readString
import app.position.toPositionData
import app.tracks.TrackMessageData
import app.tracks.TrackSensorData

fun Collection<MessageModel>.toData(offset: Int): List<TrackMessageData> =map { it.toData(offset) }

// Yields null when the key is not a numeric sensor id or the value is not a JSON object.
private fun Map.Entry<String, JsonElement>.toTrackSensorData(): TrackSensorData? {
    val id = key.toLongOrNull()
    val element = value
    if (!element.isJsonObject) return null

    val sensor = element.asJsonObject
    val value = sensor.readString("value")
    val formattedValue = sensor.getObject("format")?.readString("value")
    val rawValue = sensor.getObject("format")?.readString("raw_value")

    return id?.let {
        TrackSensorData(
            id = it,
            value = value,
            formattedValue = formattedValue,
            formattedRawValue = rawValue
        )
    }
}

fun MessageModel.toData(offset: Int): TrackMessageData {
    val time = time
    val type = type

    val position = position?.let {
        // This mutates the model's own Position object, so the stored position also ends up
        // carrying the message time.
        it.time = this.time
        it.toPositionData(offset)
    }

    // toString yields JSON text, so a string parameter keeps its quotes: abc arrives as "abc".
    val parameters = parameters?.mapValues { (_, value) -> value.toString() }

    val sensors = sensors?.mapNotNull { it.toTrackSensorData() }

    return TrackMessageData(
        time = time,
        type = type,
        position = position,
        parameters = parameters,
        sensors = sensors
    )
}

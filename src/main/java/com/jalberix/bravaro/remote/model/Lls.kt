/*
 * Gson record of a value between a from and a to Point. It holds value, level and filled as plain
 * doubles, plus optional formatted text, time, latitude and longitude differences, and parameters
 * read from key "p".
 */
package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

data class Lls(
    @SerializedName("from") val from: Point,
    @SerializedName("to") val to: Point,
    @SerializedName("value") val value: Double,
    @SerializedName("level") val level: Double,
    @SerializedName("filled") val filled: Double,
    @SerializedName("format") val format: LlsFormattedValue?,
    @SerializedName("timeDiff") val timeDiff: Long?,
    @SerializedName("latDiff") val latDiff: Double?,
    @SerializedName("lonDiff") val lonDiff: Double?,
    @SerializedName("p") val parameters: LlsParameters?
)

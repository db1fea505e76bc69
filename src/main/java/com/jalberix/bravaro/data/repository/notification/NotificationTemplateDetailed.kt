/*
 * Gson fills this class from a notification's JSON, mapping each short key to a property through
 * @SerializedName. Gson builds the object through its no-argument constructor, so any key missing
 * from the JSON leaves that field at its initial value: 0L, null or an empty JsonArray.
 */
package com.jalberix.bravaro.data.repository.notification

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * All fields of a notification as the server gives them (resource/get_notification_data).
 */
class NotificationTemplateDetailed {
    var resourceId: Long = 0L

    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("n")
    var name: String? = null

    @SerializedName("txt")
    var text: String? = null

    @SerializedName("ta")
    var activationTime: Long? = null

    @SerializedName("td")
    var deactivationTime: Long? = null

    @SerializedName("tz")
    var timezone: Int? = null

    @SerializedName("la")
    var language: String? = null

    @SerializedName("ma")
    var maxAlarmCount: Int? = null

    /**
     * Kept as a raw JsonElement, so the JSON under "sch" is accepted in any shape.
     */
    @SerializedName("sch")
    var timeLimitation: JsonElement? = null

    @SerializedName("ctrl_sch")
    var maxAlarmCountInterval: JsonElement? = null

    @SerializedName("fl")
    var flags: Int? = null

    @SerializedName("mast")
    var minDurationAlertState: Int? = null

    @SerializedName("mpst")
    var minDurationPreviousState: Int? = null

    @SerializedName("cdt")
    var timeOfAlarm: Int? = null

    @SerializedName("mmtd")
    var maxTimeBetween: Int? = null

    @SerializedName("cp")
    var periodOfControl: Int? = null

    @SerializedName("un")
    var units: List<Long>? = null

    @SerializedName("trg")
    var trigger: JsonObject? = null

    /**
     * Starts as an empty JsonArray, so an object built without an "act" key still has an actions
     * array.
     */
    @SerializedName("act")
    var actions: JsonArray = JsonArray()
}

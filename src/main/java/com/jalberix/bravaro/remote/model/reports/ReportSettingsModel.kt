/*
 * Holds the settings as Gson reads them; each key matches the property's name. Every value is
 * nullable and stays null when the reply omits it.
 */
package com.jalberix.bravaro.remote.model.reports

import com.google.gson.annotations.SerializedName

/**
 * A unit's report settings as the server gives them (unit/get_report_settings).
 */
class ReportSettingsModel {
    @SerializedName("speedingMode")
    var speedingMode: Int? = null

    @SerializedName("speedLimit")
    var speedLimit: Int? = null

    @SerializedName("speedingMinDuration")
    var speedingMinDuration: Int? = null

    @SerializedName("urbanMaxSpeed")
    var urbanMaxSpeed: Int? = null

    /**
     * This is a Double, unlike the integer speed settings, so fractional values parse.
     */
    @SerializedName("mileageCoefficient")
    var mileageCoefficient: Double? = null

    @SerializedName("fuelRate")
    var fuelRate: Double? = null
}

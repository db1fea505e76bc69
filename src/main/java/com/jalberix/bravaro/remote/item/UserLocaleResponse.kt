package com.jalberix.bravaro.remote.item

import com.google.gson.annotations.SerializedName

/**
 * The user's locale: the date and time format and the first day of the week.
 */
class UserLocaleResponse(
    @SerializedName("fd") val dateTimeFormate: String?,
    @SerializedName("wd") val firstWeekDay: Int?
)

package com.jalberix.bravaro.domain.entities

/**
 * Days left before the account expires and whether the alert and the popup alert are shown.
 */
data class ExpirationInfo(
    val daysLeft: Int,
    val shouldShowAlert: Boolean,
    val shouldShowPopupAlert: Boolean
)

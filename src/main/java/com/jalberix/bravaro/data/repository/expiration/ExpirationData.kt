package com.jalberix.bravaro.data.repository.expiration

/**
 * The account's expiration as the server gives it: the alert flags, the day count from which the
 * alert shows, and the days left.
 */
data class ExpirationData(
    val flag: Int,
    val minDaysCounter: Int,
    val daysCurrent: Int
)

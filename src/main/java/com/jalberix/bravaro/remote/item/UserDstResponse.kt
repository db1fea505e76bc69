package com.jalberix.bravaro.remote.item

/**
 * A daylight saving interval, from dstFrom to dstTo (seconds).
 */
data class UserDstResponse(
    val dstFrom: Long,
    val dstTo: Long
)

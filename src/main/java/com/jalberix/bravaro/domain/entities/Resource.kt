/*
 * Wraps a single resource id.
 */
package com.jalberix.bravaro.domain.entities

data class Resource(
    val resourceId: Long
)

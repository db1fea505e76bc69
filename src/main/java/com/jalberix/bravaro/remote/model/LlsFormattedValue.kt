/*
 * Optional text forms of readings; Gson matches each field by its own name.
 */
package com.jalberix.bravaro.remote.model

data class LlsFormattedValue(
    val value: String?,
    val filled: String?,
    val theft: String?,
    val custom_value: String?
)

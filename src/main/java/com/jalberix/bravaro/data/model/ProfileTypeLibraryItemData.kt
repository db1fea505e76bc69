package com.jalberix.bravaro.data.model

/**
 * An entry of the profile type library (a unit profile field's possible value).
 */
data class ProfileTypeLibraryItemData(
    val id: Long,
    val name: String?,
    val value: String?
)

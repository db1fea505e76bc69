/*
 * One library icon plus optional colour variants and a rotation flag.
 */
package com.jalberix.bravaro.domain.entities

/**
 * A unit icon of the library with its colour variants.
 */
data class UnitIconModel(
    val defaultIcon: String,
    val redIcon: String? = null,
    val purpleIcon: String? = null,
    val blueIcon: String? = null,
    val greenIcon: String? = null,
    val yellowIcon: String? = null,
    val grayIcon: String? = null,
    val isRotatable: Boolean? = null
) {
    /**
     * True when any of the six variants is non-empty; defaultIcon and isRotatable are not checked.
     */
    fun hasColorOption(): Boolean =
        listOf(redIcon, purpleIcon, blueIcon, greenIcon, yellowIcon, grayIcon).any { !it.isNullOrEmpty() }
}

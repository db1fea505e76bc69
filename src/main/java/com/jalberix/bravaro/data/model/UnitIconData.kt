/*
 * Holds a library icon's colour variants and converts them, field by field, to the domain
 * UnitIconModel.
 */
package com.jalberix.bravaro.data.model

import com.jalberix.bravaro.domain.entities.UnitIconModel

/**
 * A unit icon of the library with its colour variants, as stored.
 */
data class UnitIconData(
    val defaultIcon: String,
    val redIcon: String? = null,
    val purpleIcon: String? = null,
    val blueIcon: String? = null,
    val greenIcon: String? = null,
    val yellowIcon: String? = null,
    val grayIcon: String? = null,
    val isRotatable: Boolean? = null
)

/**
 * Copies each field unchanged, nulls included; a colour field added to UnitIconData reaches
 * UnitIconModel only if it is also mapped here.
 */
fun UnitIconData.toDomain(): UnitIconModel = UnitIconModel(
    defaultIcon = defaultIcon,
    redIcon = redIcon,
    purpleIcon = purpleIcon,
    blueIcon = blueIcon,
    greenIcon = greenIcon,
    yellowIcon = yellowIcon,
    grayIcon = grayIcon,
    isRotatable = isRotatable
)

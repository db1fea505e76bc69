package com.jalberix.bravaro.local.item

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jalberix.bravaro.data.model.item.UnitPropertyData

/**
 * A stored unit (table "units"); property is kept as JSON text through UnitPropertyConverter.
 */
@Entity(tableName = "units")
data class UnitEntity(
    @PrimaryKey
    val id: Long,
    val uid: String?,
    val name: String?,
    val hardware: String?,
    val firstPhoneNumber: String?,
    val secondPhoneNumber: String?,
    val iconUrl: String?,
    val changeIconCounter: Int?,
    val userAccessLevel: Long?,
    val measureSystem: Int?,
    val mileageCounter: Long?,
    val engineHoursCounter: Long?,
    val gprsCounter: Long?,
    val property: UnitPropertyData?,
    val unitConnectionStatus: Int?
)

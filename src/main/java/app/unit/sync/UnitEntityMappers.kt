package app.unit.sync

import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.local.composite.UnitWithPosition
import com.jalberix.bravaro.local.item.PositionEntity
import com.jalberix.bravaro.local.item.UnitEntity

/** The unit's last position as stored under unitId. */
fun PositionData.toPositionEntity(unitId: Long): PositionEntity =
    PositionEntity(unitId, latitude, longitude, altitude, speed, course, satellitesCount, time, flag)

/** The unit's own columns with its position, as stored. */
fun UnitData.toUnitWithPosition(): UnitWithPosition = UnitWithPosition(
    UnitEntity(
        id, uid, name, hardware, firstPhoneNumber, secondPhoneNumber, iconUrl, changeIconCounter,
        userAccessLevel, measureSystem, mileageCounter, engineHoursCounter, gprsCounter, property,
        unitConnectionStatus
    ),
    position?.toPositionEntity(id)
)

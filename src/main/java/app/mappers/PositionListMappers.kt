/*
 * Copies each domain position into position data, leaving the last constructor argument null.
 */
package app.mappers

import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.domain.entities.Position

fun List<Position>.toData(): List<PositionData> =
    map { PositionData(it.latitude, it.longitude, it.altitude, it.speed, it.course, it.satellitesCount, it.time, null) }

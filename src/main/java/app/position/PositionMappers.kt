package app.position

import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.remote.model.Position

/**
 * The position as data; offset (seconds) is added to its time.
 */
fun Position.toPositionData(offset: Int = 0): PositionData =
    PositionData(latitude, longitude, altitude, speed, course, satellitesCount, time + offset, flag)

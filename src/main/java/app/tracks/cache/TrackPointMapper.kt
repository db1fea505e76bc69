/*
 * Converts cached rows to TrackPointData and back, one element at a time for collections. The flat
 * position columns of a row are folded into one PositionData and unfolded again, so a point loaded
 * from the cache has a position only if latitude and longitude were stored.
 */
package app.tracks.cache

import app.tracks.TrackPointData
import com.jalberix.bravaro.data.model.PositionData

fun Collection<TrackPointEntity>.toTrackPoints(): List<TrackPointData> {
    return map {
        it.toTrackPoint()
    }
}

fun TrackPointEntity.toTrackPoint(): TrackPointData {

    // A position is rebuilt only when latitude and longitude are both non-null. Then altitude,
    // speed, course and satellitesCount must be non-null too, or the !! throws
    // NullPointerException.
    val position = if (latitude != null && longitude != null) {
        PositionData(
            latitude,
            longitude,
            altitude!!,
            speed!!,
            course!!,
            satellitesCount!!,
            time,
            flag
        )
    } else {
        null
    }

    return TrackPointData(
        indexId,
        unitId,
        time,
        position,
        address,
        parameters,
        sensors
    )
}

fun Collection<TrackPointData>.toTrackEntities(): List<TrackPointEntity> {
    return map {
        it.toTrackEntity()
    }
}

/**
 * A null position leaves every position column null, which toTrackPoint reads back as a null
 * position.
 */
fun TrackPointData.toTrackEntity(): TrackPointEntity {
    return TrackPointEntity(
        indexId = indexId,
        unitId = unitId,
        latitude = position?.latitude,
        longitude = position?.longitude,
        altitude = position?.altitude,
        speed = position?.speed,
        course = position?.course,
        satellitesCount = position?.satellitesCount,
        time = time,
        flag = position?.flag,
        address = address,
        parameters = parameters,
        sensors = sensors
    )
}

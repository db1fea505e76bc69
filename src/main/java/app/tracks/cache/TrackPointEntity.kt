/*
 * One cached track point row, keyed by indexId, with time indexed for range queries. The position
 * columns are nullable so a point without a position can be stored.
 */
package app.tracks.cache

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "track_entities", indices = [Index("time")])
data class TrackPointEntity(
    @PrimaryKey
    val indexId: Long,
    val unitId: Long,
    val latitude: Double?,
    val longitude: Double?,
    val altitude: Double?,
    val speed: Int?,
    val course: Int?,
    val satellitesCount: Int?,
    val time: Long,
    val flag: Long?,
    val address: String?,
    val parameters: Map<String,String>?,
    val sensors: Map<Long, Pair<String,String>>?
)

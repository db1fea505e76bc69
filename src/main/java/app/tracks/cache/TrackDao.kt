/*
 * Room DAO for the cached track point table. It reads points in an inclusive time or index range,
 * newest first, saves batches and empties the table.
 */
package app.tracks.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
abstract class TrackDao {

    @Query("DELETE FROM track_entities")
    abstract fun clearAll()

    @Query("SELECT * FROM track_entities where time >= :startTime and time <= :endTime order by time desc")
    abstract fun loadTrackEntities(startTime: Long, endTime: Long): List<TrackPointEntity>

    /** As loadTrackEntities, between two message indexes (the track's pages are index ranges). */
    @Query("SELECT * FROM track_entities where indexId >= :startIndex and indexId <= :endIndex order by time desc")
    abstract fun loadTrackEntitiesByIndex(startIndex: Long, endIndex: Long): List<TrackPointEntity>

    /**
     * With REPLACE, a point whose indexId is already stored overwrites the old row instead of
     * failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveTrackEntities(entities: List<TrackPointEntity>)
}

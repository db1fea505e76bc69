package app.tracks.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
abstract class TrackDao {

    @Query("DELETE FROM track_entities")
    abstract fun clearAll()

    /**
     * Both bounds are message indexes and inclusive; rows come newest first. Rows of every unit
     * are returned.
     */
    @Query("SELECT * FROM track_entities where indexId >= :startIndex and indexId <= :endIndex order by time desc")
    abstract fun loadTrackEntities(startIndex: Long, endIndex: Long): List<TrackPointEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveTrackEntities(entities: List<TrackPointEntity>)
}

package app.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.sync.UnitIdsUpdater
import app.tracks.cache.TrackDao
import app.tracks.cache.TrackPointEntity
import com.jalberix.bravaro.local.session.MonitoringEntity
import com.jalberix.bravaro.local.unitstate.UnitStateEntity
import unitstate.UnitStateStore

/**
 * The app's Room database: the tables of the DAOs that the local stores use.
 */
@Database(entities = [TrackPointEntity::class, MonitoringEntity::class, UnitStateEntity::class], version = 1, exportSchema = false)
@TypeConverters(RoomConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun trackDao(): TrackDao
    abstract fun monitoringDao(): UnitIdsUpdater
    abstract fun unitStateStore(): UnitStateStore
}

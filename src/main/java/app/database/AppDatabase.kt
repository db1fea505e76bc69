package app.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.tracks.cache.TrackDao
import app.tracks.cache.TrackPointEntity

/**
 * The app's Room database: the tables of the DAOs that the local stores use.
 */
@Database(entities = [TrackPointEntity::class], version = 1, exportSchema = false)
@TypeConverters(RoomConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun trackDao(): TrackDao
}

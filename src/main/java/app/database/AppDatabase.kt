/*
 * Declares the Room database: the listed entity classes become its tables, and Room generates the
 * bodies of the abstract DAO getters. The version is 1 and exportSchema is off, so no schema file
 * is written and no migration is declared here. Changing an entity's columns therefore requires
 * raising the version and giving Room a migration or a destructive fallback.
 */
package app.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.sync.UnitIdsUpdater
import app.unit.sync.ItemDao
import com.jalberix.bravaro.local.account.AccountEntity
import com.jalberix.bravaro.local.command.CommandEntity
import data.command.CommandDao
import com.jalberix.bravaro.local.account.DriverEntity
import com.jalberix.bravaro.local.account.UserEntity
import com.jalberix.bravaro.local.group.GroupEntity
import com.jalberix.bravaro.local.item.PositionEntity
import com.jalberix.bravaro.local.item.UnitEntity
import com.jalberix.bravaro.local.notification.NotificationMessageEntity
import com.jalberix.bravaro.local.parameters.ParameterEntity
import com.jalberix.bravaro.local.sensor.ProfileFieldEntity
import com.jalberix.bravaro.local.sensor.SensorEntity
import notifications.NotificationMessageDao
import app.tracks.cache.TrackDao
import app.tracks.cache.TrackPointEntity
import com.jalberix.bravaro.local.session.MonitoringEntity
import com.jalberix.bravaro.local.unitstate.UnitStateEntity
import unitstate.UnitStateStore

/**
 * The app's Room database: the tables of the DAOs that the local stores use.
 */
@Database(
    entities = [
        TrackPointEntity::class, MonitoringEntity::class, UnitStateEntity::class, UnitEntity::class,
        PositionEntity::class, SensorEntity::class, ParameterEntity::class, ProfileFieldEntity::class,
        GroupEntity::class, AccountEntity::class, DriverEntity::class, UserEntity::class,
        NotificationMessageEntity::class, CommandEntity::class
    ],
    version = 1, exportSchema = false
)
/**
 * Lets entity fields of map, list and unit-property types be stored as text columns through the
 * RoomConverters pairs.
 */
@TypeConverters(RoomConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun trackDao(): TrackDao
    /**
     * Returns a UnitIdsUpdater under the name monitoringDao, so callers receive that type.
     */
    abstract fun monitoringDao(): UnitIdsUpdater
    abstract fun unitStateStore(): UnitStateStore
    abstract fun itemDao(): ItemDao
    abstract fun notificationMessageDao(): NotificationMessageDao
    abstract fun commandDao(): CommandDao
}

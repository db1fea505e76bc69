package app.unit.sync

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

/**
 * The stored items of the account: units with their positions, sensors, parameters and profile
 * fields, groups, accounts, drivers and users.
 */
@Dao
abstract class ItemDao {

    @Query("DELETE FROM units")
    abstract fun clearUnits()

    @Query("DELETE FROM positions")
    abstract fun clearPositions()

    /** Units and their last positions. */
    @Transaction
    open fun clearItems() {
        clearUnits()
        clearPositions()
    }

    @Query("DELETE FROM groups")
    abstract fun clearGroups()

    @Query("DELETE FROM accounts")
    abstract fun clearAccounts()

    @Query("DELETE FROM drivers")
    abstract fun clearDrivers()

    @Query("DELETE FROM users")
    abstract fun clearUsers()

    @Query("DELETE FROM sensors")
    abstract fun clearSensors()

    @Query("DELETE FROM parameters")
    abstract fun clearParameters()

    /** The units' sensors and parameters. */
    @Transaction
    open fun clearSettings() {
        clearSensors()
        clearParameters()
    }

    @Query("DELETE FROM monitoring")
    abstract fun clearMonitoring()

    @Query("DELETE FROM profile_fields")
    abstract fun clearProfiles()
}

/*
 * Creates local stores from one application context. The preferences, the Room database, the
 * session, unit and geofence stores and the address cache are lazy fields of this component, built
 * on first use and shared by every caller. whatsNewLocal, appSettingsLocal, userMessagesLocal,
 * expirationLocal, locationProvider, migrationLocalSource, notificationLocalStore, reportsLocal
 * and trackPointStorage construct a new object on each call. Stores that take DAOs all read them
 * from the same database.
 */
package app.local

import android.content.Context
import androidx.room.Room
import app.command2.CommandStore
import app.database.AppDatabase
import app.geocoding.AddressCache
import app.geofence.GeoFenceService
import app.geofence.GeoFenceStore
import app.gis.AddressLocalSource
import app.location.DeviceLocationProvider
import app.location.LocationProvider
import app.migration.MigrationLocalSource
import app.migration.MigrationPreferences
import app.reports.ReportsLocal
import app.reports.ReportsLocalStore
import app.tracks.TrackPointStorage
import app.tracks.cache.TrackRepositoryImpl
import notification2.NotificationLocalStore
import notification2.NotificationMessageStore
import app.session.SessionLocal
import app.sync.SessionRepository
import app.settings.AppSettingsLocal
import app.settings.AppSettingsRepository
import app.unit.sync.UnitSyncRepository
import app.units2.UnitStore
import app.usermessages.UserMessagesLocal
import app.usermessages.UserMessagesStore
import app.whatsnew.WhatsNewLocal
import expiration.ExpirationLocal
import prefs.AppPreferences
import settings.PreferencesHolder
import whatsnew.WhatsNewItemsProvider

/**
 * Builds the app's local stores on the application context.
 */
class LocalComponent(context: Context) {

    /**
     * Only the application context is kept, so no Activity is held even if one was passed in.
     */
    private val context: Context = context.applicationContext
    private val preferences by lazy { AppPreferences(this.context) }
    // The stores are read where the screens ask, on the main thread too.
    private val database by lazy { Room.databaseBuilder(this.context, AppDatabase::class.java, DATABASE_NAME).allowMainThreadQueries().build() }
    /**
     * The session store takes item, notification, monitoring and track DAOs, the same ones the
     * unit, notification and track stores use.
     */
    private val sessionRepository by lazy {
        SessionRepository(preferences, database.itemDao(), database.notificationMessageDao(), database.monitoringDao(), database.trackDao())
    }

    fun whatsNewLocal(): WhatsNewLocal = WhatsNewItemsProvider(context)

    fun appSettingsLocal(): AppSettingsLocal = AppSettingsRepository(context)

    fun userMessagesLocal(): UserMessagesLocal = UserMessagesStore(context)

    /**
     * Expiration data is kept in the shared preferences object, not in the database.
     */
    fun expirationLocal(): ExpirationLocal = PreferencesHolder(preferences)

    /** One unit store for the app, so its in-memory message times and fields are shared. */
    private val unitStore by lazy {
        UnitSyncRepository(database.itemDao(), database.unitStateStore(), database.commandDao(), database.monitoringDao())
    }

    fun unitStore(): UnitStore = unitStore

    /**
     * The command store is the DAO itself; the unit store uses the same DAO.
     */
    fun commandStore(): CommandStore = database.commandDao()

    private val addressCache by lazy { AddressCache() }

    /**
     * Returns the single lazy cache, so every caller sees the same addresses.
     */
    fun addressLocalSource(): AddressLocalSource = addressCache

    /** One geofence store for the app, so the loaded geofences are shared. */
    private val geoFenceStore by lazy { GeoFenceStore() }

    fun geoFenceService(): GeoFenceService = geoFenceStore

    /**
     * A new provider on each call. Each provider tracks its own listener, so stopping one does not
     * stop another.
     */
    fun locationProvider(): LocationProvider = DeviceLocationProvider(context)

    fun migrationLocalSource(): MigrationLocalSource = MigrationPreferences(context)

    fun notificationLocalStore(): NotificationLocalStore = NotificationMessageStore(context, database.notificationMessageDao())

    fun reportsLocal(): ReportsLocal = ReportsLocalStore(context)

    /**
     * Each call wraps the shared track DAO in a new repository.
     */
    fun trackPointStorage(): TrackPointStorage = TrackRepositoryImpl(database.trackDao())

    /** One session store for the app, so its in-memory session state is shared. */
    fun sessionLocal(): SessionLocal = sessionRepository

    companion object {
        /**
         * The database file's name; a different name opens a different file.
         */
        const val DATABASE_NAME = "bravaro.db"
    }
}

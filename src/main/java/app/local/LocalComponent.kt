package app.local

import android.content.Context
import androidx.room.Room
import app.database.AppDatabase
import app.session.SessionLocal
import app.sync.SessionRepository
import app.settings.AppSettingsLocal
import app.settings.AppSettingsRepository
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

    private val context: Context = context.applicationContext
    private val preferences by lazy { AppPreferences(this.context) }
    private val database by lazy { Room.databaseBuilder(this.context, AppDatabase::class.java, DATABASE_NAME).build() }
    private val sessionRepository by lazy {
        SessionRepository(preferences, database.itemDao(), database.notificationMessageDao(), database.monitoringDao(), database.trackDao())
    }

    fun whatsNewLocal(): WhatsNewLocal = WhatsNewItemsProvider(context)

    fun appSettingsLocal(): AppSettingsLocal = AppSettingsRepository(context)

    fun userMessagesLocal(): UserMessagesLocal = UserMessagesStore(context)

    fun expirationLocal(): ExpirationLocal = PreferencesHolder(preferences)

    /** One session store for the app, so its in-memory session state is shared. */
    fun sessionLocal(): SessionLocal = sessionRepository

    companion object {
        const val DATABASE_NAME = "bravaro.db"
    }
}

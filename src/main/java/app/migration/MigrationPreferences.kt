package app.migration

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.repository.notification.NotificationMessageData
import java.util.UUID

/**
 * The state of moving the notification messages kept by an earlier version into the message
 * table: the version the data was last moved for, this install's device id, whether the move is
 * done, how many tries it took and the messages still waiting to be moved.
 */
class MigrationPreferences(context: Context) : MigrationLocalSource {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun getVersion(): Int = preferences.getInt(KEY_VERSION, CURRENT_VERSION)

    override fun getDeviceId(): String =
        preferences.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_DEVICE_ID, it).apply() }

    override fun setMigrationDone(done: Boolean) {
        preferences.edit()
            .putBoolean(KEY_DONE, done)
            .putInt(KEY_RETRIES, getRetryCount() + 1)
            .putInt(KEY_VERSION, CURRENT_VERSION)
            .apply { if (done) remove(KEY_PENDING) }
            .apply()
    }

    override fun getRetryCount(): Int = preferences.getInt(KEY_RETRIES, 0)

    override fun isMigrationNeeded(): Boolean = !preferences.getBoolean(KEY_DONE, false) && hasPendingMessages()

    override fun hasPendingMessages(): Boolean = !getPendingNotifications().isNullOrEmpty()

    override fun getPendingNotifications(): List<NotificationMessageData>? =
        preferences.getString(KEY_PENDING, null)?.let {
            Gson().fromJson(it, object : TypeToken<List<NotificationMessageData>>() {}.type)
        }

    private companion object {
        const val PREFERENCES = "notification_migration"
        const val KEY_VERSION = "version"
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_DONE = "done"
        const val KEY_RETRIES = "retries"
        const val KEY_PENDING = "pending"
        const val CURRENT_VERSION = 1
    }
}

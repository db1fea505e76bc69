/*
 * Declares the migration-state reads and the single write that MigrationNotificationRepository
 * exposes through ListState. The pending notification list may be null.
 */
package app.migration

import com.jalberix.bravaro.data.repository.notification.NotificationMessageData

interface MigrationLocalSource {
    fun getVersion(): Int
    fun getDeviceId(): String
    fun setMigrationDone(done: Boolean)
    fun getRetryCount(): Int
    fun isMigrationNeeded(): Boolean
    fun hasPendingMessages(): Boolean
    fun getPendingNotifications(): List<NotificationMessageData>?
}

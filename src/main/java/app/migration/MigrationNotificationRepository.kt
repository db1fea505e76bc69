package app.migration

import app.data.ListState
import notification2.NotificationLocalStore

/**
 * Maps each ListState member onto one MigrationLocalSource value.
 */
class MigrationNotificationRepository(
    private val migrationLocal: MigrationLocalSource,
    private val notificationLocal: NotificationLocalStore
) : ListState {

    override fun getIndex(): Int {
        return migrationLocal.getVersion()
    }

    override fun getTitle(): String {
        return migrationLocal.getDeviceId()
    }

    override fun setVisible(newState: Boolean) {
        migrationLocal.setMigrationDone(newState)
    }

    override fun getSize(): Int {
        return migrationLocal.getRetryCount()
    }

    override fun isReady(): Boolean {
        return migrationLocal.isMigrationNeeded()
    }

    override fun isEmpty(): Boolean {
        return migrationLocal.hasPendingMessages()
    }

    /**
     * Does nothing when pending notifications are null or empty; otherwise the list goes to
     * getMessageIds.
     */
    override fun refresh() {
        migrationLocal.getPendingNotifications()?.takeIf(Collection<*>::isNotEmpty)
            ?.let(notificationLocal::getMessageIds)
    }
}

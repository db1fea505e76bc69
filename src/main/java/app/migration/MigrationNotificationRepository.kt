/*
 * Adapts MigrationLocalSource to ListState by forwarding each property and setVisible to one
 * migration call. Nothing is cached, so every read queries the source again.
 */
package app.migration

import app.data.ListState
import notification2.NotificationLocalStore

class MigrationNotificationRepository(
    private val migrationLocal: MigrationLocalSource,
    private val notificationLocal: NotificationLocalStore
) : ListState {

    override val index: Int
        get() = migrationLocal.getVersion()

    override val title: String
        get() = migrationLocal.getDeviceId()

    override fun setVisible(newState: Boolean) {
        migrationLocal.setMigrationDone(newState)
    }

    override val size: Int
        get() = migrationLocal.getRetryCount()

    override val isReady: Boolean
        get() = migrationLocal.isMigrationNeeded()

    override val isEmpty: Boolean
        get() = migrationLocal.hasPendingMessages()

    override fun refresh() {
        // Only a non-null, non-empty list reaches getMessageIds, and its return value is
        // discarded.
        migrationLocal.getPendingNotifications()?.takeIf(Collection<*>::isNotEmpty)
            ?.let(notificationLocal::getMessageIds)
    }
}

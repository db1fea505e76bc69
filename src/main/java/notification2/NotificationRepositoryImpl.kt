/*
 * Implements the notification repository on top of a remote notification store, a remote item API
 * for units and groups, a local message store, and session and app settings. A full refresh in
 * getMessagesByType syncs the cached notification list and fetches recent messages from the
 * server. Later reads come from the local store and are joined with unit data to build domain
 * messages. Two pieces of mutable state tie the methods together: offset, set by getMessagesByType
 * and advanced by getMessagesPaged, and unreadCounts, raised by updateMessage and cleared by
 * loadMessages. Template methods map domain templates to notification data and send them to the
 * server.
 */
package notification2

import app.data.NotificationRepository
import app.event.EventPublisher
import app.event.EventType
import app.config.ServerSettings
import app.session.SessionLocal
import app.settings.AppSettingsLocal
import app.unit.remote.NotificationMapper
import app.units2.RemoteApi
import com.google.gson.JsonArray
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.repository.notification.NotificationMessageData
import com.jalberix.bravaro.domain.entities.Item
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.domain.entities.NotificationTemplate
import flags.FeatureFlags
import java.util.Comparator

class NotificationRepositoryImpl(
    private val notificationRemote: NotificationRemoteStore,
    private val itemRemote: RemoteApi,
    private val sessionLocal: SessionLocal,
    private val appSettingsLocal: AppSettingsLocal,
    private val notificationLocal: NotificationLocalStore,
    private val eventObservable: EventPublisher
) : NotificationRepository {
    /**
     * Row offset for getMessagesPaged. getMessagesByType sets it to the capped page size, and each
     * paged call advances it by its limit. For example, page 50 followed by two paged calls of 20
     * reads rows 50–69 and then 70–89.
     */
    private var offset: Int = 0

    // Number of newly stored messages per notification name since the last load
    private val unreadCounts = mutableMapOf<String, Int>()

    /**
     * Asks the store for at most one message for the current user and server. An empty result
     * means none remain, so the all-read event is published.
     */
    private fun checkAllRead() {
        if (notificationLocal.selectMessages(sessionLocal.userId(), sessionLocal.serverHash(), 1).isEmpty()) {
            eventObservable.publish(EventType.ALL_NOTIFICATIONS_READ)
        }
    }

    /**
     * Reads lim rows from offset 0, then clears unreadCounts, so counts gathered by updateMessage
     * are used only once. A lim of 0 is passed straight to the store.
     */
    private fun loadMessages(lim: Int): List<NotificationMessage> {
        val messages = toMessages(
            notificationLocal.selectMessagesPage(
                sessionLocal.userId(),
                sessionLocal.serverHash(),
                0,
                lim))
        unreadCounts.clear()
        return messages
    }

    private fun toMessages(list: List<NotificationMessageData>): List<NotificationMessage> {
        val messages = mutableListOf<NotificationMessage>()
        // Units are fetched once per call. Messages whose unitId matches no unit are dropped, so
        // the result can be shorter than the input list.
        val units = itemRemote.getUnits(sessionLocal.sid())
        list.forEach { data ->
            val unit = units.firstOrNull { it.id == data.unitId } ?: return@forEach
            // The session id is appended to the icon URL as a query parameter. A null unit name
            // becomes an empty string.
            val item = Item(unit.id, unit.name ?: "", "${unit.iconUrl}?sid=${sessionLocal.sid()}", false)
            messages.add(NotificationMapper.toMessage(data, item))
        }
        return messages
    }

    private fun findMobileApp(appName: String, appId: String, device: String): MobileAppData? {
        val apps = sessionLocal.mobileApps() ?: return null
        return apps.firstOrNull { app ->
            app.appId == appId && app.device == device && app.name == appName
        }
    }

    /**
     * Uses the same match as findMobileApp, but registrationId must also equal the stored user
     * name.
     */
    private fun findRegisteredMobileApp(appName: String, appId: String, device: String): MobileAppData? {
        val apps = sessionLocal.mobileApps() ?: return null
        return apps.firstOrNull { app ->
            app.appId == appId && app.device == device && app.name == appName &&
                    app.registrationId == appSettingsLocal.getUserName()
        }
    }

    override fun updateTemplateSettings(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Returns without a server call when no session app matches all three values. Otherwise
        // the found object itself is changed before saving.
        val app = findMobileApp(currentAppName, currentAppId, currentDevice) ?: return
        // With hashing on, the URL hash comes from the server URL. With hashing off, it is
        // cleared to null.
        app.urlHash = if (sessionLocal.isHashEnabled()) ServerSettings.serverUrl.hashCode() else null
        app.registrationId = appSettingsLocal.getUserName()
        notificationRemote.saveMobileApp(app, sessionLocal.sid())
    }

    override fun getTemplateNames(): List<String> {
        return notificationLocal.getDistinctMessageNames(sessionLocal.userId(), sessionLocal.serverHash())
    }

    override fun getMessagesByType(messageName: String, page: Int): List<NotificationMessage> {
        // An empty name means the all-messages view, which runs the server sync below. A named
        // view only reads locally.
        if (messageName == "") {
            // Full refresh: re-sync the notification list when the session changed, then pull the latest messages
            try {
                val knownSid = notificationLocal.getLastSessionId()
                // saveSessionId runs after both saves. If the fetch throws, the stored sid still
                // differs, so the next refresh tries the sync again.
                if (knownSid != sessionLocal.sid()) {
                    notificationLocal.saveNotifications(emptyList())
                    val notifications = notificationRemote.fetchNotifications(sessionLocal.accountId(), sessionLocal.sid())
                    notificationLocal.saveNotifications(notifications)
                    notificationLocal.saveSessionId(sessionLocal.sid())
                }
                val notifications = notificationLocal.getCachedNotifications()
                val lastId = sessionLocal.lastNotificationId()
                val messages = mutableListOf<NotificationMessageData>()
                val now = sessionLocal.lastUpdate()
                // Notification ids are narrowed to Int. The last notification id and the last
                // update time bound the fetch.
                val map = notificationRemote
                    .fetchMessages(sessionLocal.accountId(),
                        sessionLocal.userId(),
                        notifications.map { it.id.toInt() },
                        lastId,
                        now,
                        200,
                        sessionLocal.sid())

                val ms = mutableListOf<NotificationMessageData>()
                map.forEach {
                    ms.addAll(it.value)
                }

                messages.addAll(ms)

                // Sorts newest first with TimeComparator. A list of 0 or 1 messages skips the
                // sort.
                if (messages.size > 1) {
                    messages.sortWith(TimeComparator())
                }

                // Keeps the 200 latest. For example, 350 fetched messages across notifications
                // become the 200 with the largest times.
                val latest = messages.take(200)

                // With hashing on, each kept message is stamped with the server URL hash, and the
                // same hash goes to saveSyncState. Otherwise 0 is passed and the messages keep
                // their own hash.
                val serverHash = if (sessionLocal.isHashEnabled()) {
                    val hash = ServerSettings.serverUrl.hashCode()
                    latest.forEach { it.serverHash = hash }
                    hash
                } else 0
                notificationLocal.getMessageIds(latest)
                notificationLocal.saveSyncState(200, sessionLocal.userId(), serverHash)
                // The newest kept time becomes the next minTime. With no messages, the previous
                // value is kept.
                sessionLocal.setLastUpdate(latest.firstOrNull()?.time ?: now)
            } catch (e: Exception) {
                // Any failure in the sync is printed and swallowed, so the local read below still
                // runs.
                e.printStackTrace()
            }
        }
        // Stores the value after it is capped. For example, page 250 sets offset 200
        // and reads 200 rows here.
        val page = if (page < 200) page else 200
        offset = page
        // Always reads from offset 0. The offset field only affects later getMessagesPaged calls.
        val messages = if (messageName.isEmpty()) {
            notificationLocal.selectMessagesPage(sessionLocal.userId(), sessionLocal.serverHash(), 0, page)
        } else {
            notificationLocal.selectMessagesByName(sessionLocal.userId(), messageName, sessionLocal.serverHash(), 0, page)
        }

        return toMessages(messages)
    }

    override fun deleteMessages(notificationName: String) {
        notificationLocal.removeNotification(notificationName, sessionLocal.userId(), sessionLocal.serverHash())
    }

    override fun updateMessage(message: NotificationMessage) {
        val id = notificationLocal.insertMessage(NotificationMapper.toMessageData(message))
        // A returned id of -1 means nothing was inserted, so the message is not counted.
        if (id != -1L) {
            // Only messages for the current user and server, and only while the vehicle alerts
            // flag is on, raise the count. A null name counts under the empty string.
            if (message.serverHash == sessionLocal.serverHash() &&
                message.userId == sessionLocal.userId() &&
                FeatureFlags.instance.isVehicleAlertsAvailable) {
                unreadCounts[message.notificationName.orEmpty()] = (unreadCounts[message.notificationName.orEmpty()] ?: 0) + 1
            }
        }
    }

    override fun setNotificationsOn(enabled: Boolean) {
        // Writes the flag keyed by user id and server URL. isSilent reads the same key.
        appSettingsLocal.setSectionFlag(
            sessionLocal.userId(),
            ServerSettings.serverUrl,
            enabled)
    }

    override fun getMessagesForUnit(notificationName: String): List<NotificationMessage> {
        var lim = 0
        // An empty name sums the counts for all names, so {A:2, B:3} gives 5. Otherwise the named
        // count is used, or 0. loadMessages then reads that many rows from all messages, not only
        // the named ones, and clears every count.
        if (notificationName.isEmpty()) {
            unreadCounts.forEach {
                lim += it.value
            }
        } else {
            lim = unreadCounts[notificationName] ?: 0
        }
        return loadMessages(lim)
    }

    override fun setTemplateOrder(notificationsIds: List<Pair<Long, Long>>) {
        // Marks the given id pairs read in the local store for the current user and server.
        // Nothing is sent to the server.
        notificationLocal.markMessagesRead(notificationsIds, sessionLocal.userId(), sessionLocal.serverHash())
    }

    override fun saveTemplate(notificationTemplateDomain: NotificationTemplate) {
        val detailed = NotificationMapper.toNotificationData(notificationTemplateDomain, sessionLocal.accountId())
        // Actions are rebuilt from an empty array. The register-event action is added only when
        // the template lists its code, and then all actions are bound to the user's email and id.
        detailed.actions = JsonArray()
        if (notificationTemplateDomain.actions.contains(ActionType.REGISTER_EVENT_FOR_UNIT.code())) {
            ActionsHelper.addRegisterEvent(detailed.actions)
        }
        ActionsHelper.bind(detailed.actions, appSettingsLocal.getUserEmail(), sessionLocal.userId())
        // rawOffset is in milliseconds, so dividing by 1000 gives seconds; for example, 7200000
        // becomes 7200.
        notificationRemote.updateNotification(detailed, sessionLocal.language, sessionLocal.timeInfo.timeZone.rawOffset / 1000, sessionLocal.sid())
    }

    override fun clearMessages() {
        // checkAllRead follows the delete, so the all-read event fires once nothing is left for
        // this user and server.
        notificationLocal.deleteAllMessages(sessionLocal.userId(), sessionLocal.serverHash())
        checkAllRead()
    }

    override fun deleteTemplate(notificationName: String) {
        notificationLocal.deleteNotificationByName(
            sessionLocal.userId(),
            notificationName,
            sessionLocal.serverHash())
        checkAllRead()
    }

    /**
     * Reads the flag that setNotificationsOn writes for the same user and server URL.
     */
    override val isSilent: Boolean
        get() = appSettingsLocal.hasSectionFlag(
            sessionLocal.userId(),
            ServerSettings.serverUrl)

    /**
     * Only sets the enabled state on the server. The input template is returned unchanged.
     */
    override fun copyTemplate(notificationTemplate: NotificationTemplate, active: Boolean): NotificationTemplate {
        val notification = NotificationMapper.toNotificationData(notificationTemplate, sessionLocal.accountId())
        notificationRemote.setNotificationEnabled(notification, active, sessionLocal.sid())
        return notificationTemplate
    }

    override fun resetTemplates() {
        notificationLocal.clearMessagesForUser(sessionLocal.userId(), sessionLocal.serverHash())
    }

    override fun updateTemplateOrder(notifications: List<Pair<Long, Long>>) {
        notificationLocal.deleteMessageIds(notifications, sessionLocal.userId(), sessionLocal.serverHash())
    }

    override fun saveTemplateSettings(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Does nothing unless a session app matches and is registered to the current user name.
        // The server's reply becomes the current mobile app.
        val app = findRegisteredMobileApp(currentAppName, currentAppId, currentDevice) ?: return
        val data = notificationRemote.registerMobileApp(app, sessionLocal.sid())
        sessionLocal.setCurrentMobileApp(data)
    }

    override val notificationNames: List<String>
        get() {
            // The LinkedHashSet drops duplicate names and keeps first-seen order.
            val keys = LinkedHashSet<String>()
            keys.addAll(notificationLocal.getNotificationNamesForUser(sessionLocal.userId(), sessionLocal.serverHash()))
            return keys.toList()
        }

    override fun setRecipients(notificationName: String, notificationsIds: List<Pair<Long, Long>>) {
        notificationLocal.markNamedRead(
            notificationName,
            notificationsIds,
            sessionLocal.userId(),
            sessionLocal.serverHash())
    }

    override fun getMessagesPaged(
        messageName: String,
        limit: Int
    ): List<NotificationMessage> {
        // Reads limit rows from the shared offset, then advances it, so repeated calls walk
        // forward page by page.
        val messages = if (messageName.isEmpty()) {
            notificationLocal.selectMessagesPage(sessionLocal.userId(), sessionLocal.serverHash(), offset, limit)
        } else {
            notificationLocal.selectMessagesByName(sessionLocal.userId(), messageName, sessionLocal.serverHash(), offset, limit)
        }
        val toMessages = toMessages(messages)
        // The offset moves by the full limit even when toMessages drops rows with no matching
        // unit. A returned page can therefore be shorter than limit.
        offset += limit
        return toMessages
    }

    override fun saveTemplates(notificationTemplates: List<NotificationTemplate>) {
        val detailed = NotificationMapper.toNotificationDataList(notificationTemplates, sessionLocal.accountId())
        notificationRemote.saveNotifications(detailed, sessionLocal.sid())
    }

    override fun addTemplate(notificationTemplate: NotificationTemplate) {
        val data = NotificationMapper.toNotificationData(notificationTemplate, sessionLocal.accountId())
        notificationRemote.createNotification(sessionLocal.accountId(), sessionLocal.userId(), data, sessionLocal.sid())
    }

    override fun getMessagesByLimit(limit: Int?): List<NotificationMessage> {
        // Builds messages straight from stored data without the unit join. No unit fetch happens,
        // and no rows are dropped. A null limit is passed through to the store.
        val messages: List<NotificationMessageData> =
            notificationLocal.selectMessages(sessionLocal.userId(), sessionLocal.serverHash(), limit)
        val list = mutableListOf<NotificationMessage>()
        for (messageData in messages) {
            list.add(NotificationMessage(
                text = messageData.text,
                notificationName = messageData.notificationName,
                time = messageData.time,
                latitude = messageData.latitude,
                longitude = messageData.longitude,
                serverHash = messageData.serverHash,
                userId = messageData.userId,
                unitId = messageData.unitId))
        }
        return list
    }

    override fun removeTemplate(notificationTemplate: NotificationTemplate) {
        val data = NotificationMapper.toNotificationData(notificationTemplate, sessionLocal.accountId())
        notificationRemote.deleteNotification(data, sessionLocal.sid())
    }

    override fun getTemplates(): MutableList<NotificationTemplate> {
        // Units, groups and notifications are fetched once, before the loop. Templates with no
        // item ids are skipped.
        val units = itemRemote.getUnits(sessionLocal.sid())
        val groups = itemRemote.getGroups(sessionLocal.sid())
        val templates = itemRemote.getNotifications(sessionLocal.accountId(), sessionLocal.sid())
        val result = mutableListOf<NotificationTemplate>()
        templates.forEach { detailed ->
            if (detailed.itemsIds.isNotEmpty()) {
                // The first id decides whether the template targets units or groups
                val isUnit = units.any {
                    it.id == detailed.itemsIds.first().toLong()
                }
                val items = mutableListOf<Item>()
                // Ids that match nothing in the chosen list are skipped. Group items set the group
                // flag to true and carry the group's unit ids.
                detailed.itemsIds.forEach { value ->
                    if (isUnit) {
                        val item = units.firstOrNull { unit ->
                            unit.id == value.toLong()
                        } ?: return@forEach
                        items.add(Item(item.id, item.name ?: "", "${item.iconUrl}?sid=${sessionLocal.sid()}", false))
                    } else {
                        val group = groups.firstOrNull { group -> group.id == value.toLong() } ?: return@forEach
                        items.add(Item(group.id, group.name, "${group.iconUrl}?sid=${sessionLocal.sid()}", true, group.unitIds))
                    }
                }
                // Measure settings are read again for each template and passed to the mapper.
                val serverSettings = sessionLocal.getMeasure()
                val notificationTemplate = NotificationMapper.toTemplateModel(detailed, serverSettings)
                notificationTemplate.items = items
                result.add(notificationTemplate)
            }
        }
        return result
    }

    override fun updateMessageSettings(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Builds a new app record from the device id, login, user id and stored user name. The URL
        // hash is set only when hashing is on.
        val deviceId = appSettingsLocal.getDeviceId()
        val userName = sessionLocal.login
        val userId = sessionLocal.userId()
        val registrationId = appSettingsLocal.getUserName()
        val urlHash = if (sessionLocal.isHashEnabled()) ServerSettings.serverUrl.hashCode() else null

        val app = MobileAppData(
            name = currentAppName,
            registrationId = registrationId,
            userId = userId,
            userName = userName,
            appId = currentAppId,
            device = currentDevice,
            deviceId = deviceId,
            urlHash = urlHash)
        // After the server saves the record, notifications are switched on and the server's reply
        // is stored as the registered app.
        val updated = notificationRemote.saveMobileApp(app, sessionLocal.sid())
        setNotificationsOn(true)
        sessionLocal.setRegisteredMobileApp(updated)
    }

    companion object

    // Orders messages newest first
    class TimeComparator<T> : Comparator<T> {
        /**
         * Casts both items to NotificationMessageData, so this comparator works only on that type.
         * The arguments are swapped to sort by descending time: for times 5 and 9, the result is
         * positive, so 9 comes first.
         */
        override fun compare(item1: T, item2: T): Int = compareValues(
            (item2 as NotificationMessageData).time,
            (item1 as NotificationMessageData).time)
    }
}

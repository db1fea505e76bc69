/*
 * Loads the stored messages through GetUnreadNotifications, filters and sorts them in memory, and
 * pushes the result to the view. A name filter and a free-text query narrow the list. onStart
 * subscribes to new-message events, asks for the server time and starts a background refresh from
 * the server. Each load takes at most HISTORY_LIMIT messages, so filtering only sees that latest
 * slice.
 */
package notifications2

import app.data.NotificationRepository
import app.event.EventSubscriber
import app.event.EventType
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.AnalyticsTrackScreen
import app.usecase.GetServerTimeUseCase
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.NotificationMessage
import kotlin.concurrent.thread
import notifications.GetUnreadNotifications
import notifications2.NotificationsContract.NotificationsPresenter.NotificationFilterByName
import notifications2.NotificationsContract.NotificationsView

/**
 * The notification history: the stored messages of the user, newest first, optionally only those
 * of one notification name; selected rows are deleted from the store.
 */
class NotificationHistoryPresenter(
    subscriber: EventSubscriber,
    private val notificationRepository: NotificationRepository,
    private val getUnreadNotifications: GetUnreadNotifications,
    private val getServerTime: GetServerTimeUseCase,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val analyticsTrackScreen: AnalyticsTrackScreen
) : SubscriptionPresenter<NotificationsView>(subscriber), NotificationsContract.NotificationsPresenter {

    /** The notification name the list is filtered by, or null for all. */
    private var nameFilter: String? = null
    /**
     * Text matched against notification names; an empty string means no text filtering.
     */
    private var query: String = ""

    /**
     * Loads twice: first straight from the store, then again after the background fetch has added
     * the server's messages. A failure of that fetch is swallowed by runCatching, and the second
     * load still runs.
     */
    override fun onStart() {
        subscribe(EventType.NEW_NOTIFICATION_MESSAGE_RECEIVED) { load() }
        getServerTime.execute { it.fold({}, { serverTime -> runOnView { view -> view.showServerTime(serverTime) } }) }
        load()
        // The server's messages since the last sync join the store, then the list shows them too.
        thread(isDaemon = true) {
            runCatching { notificationRepository.getMessagesByType("", HISTORY_LIMIT) }
            load()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Shows progress, then fetches up to HISTORY_LIMIT stored messages; on failure it hides
     * progress and shows the retry state.
     */
    private fun load() {
        runOnView { it.showProgress() }
        getUnreadNotifications.fetch(HISTORY_LIMIT).execute { result ->
            result.fold(
                { runOnView { view -> view.hideProgress(); view.showRetry() } },
                { messages -> show(messages) }
            )
        }
    }

    /**
     * Both filters apply together: with nameFilter "Speed" and query "sp", only messages named
     * exactly "Speed" remain. The query matches any part of the name, ignoring case, and a null
     * name never matches a non-empty query. Messages without a time sort as 0, so they come last.
     */
    private fun show(messages: List<NotificationMessage>) {
        val filtered = messages
            .filter { nameFilter == null || it.notificationName == nameFilter }
            .filter { query.isEmpty() || it.notificationName?.contains(query, ignoreCase = true) == true }
            .sortedByDescending { it.time ?: 0L }
        runOnView { view ->
            view.hideProgress()
            view.showNotifications(filtered)
            if (filtered.isEmpty()) view.showEmptyState() else view.hideEmptyState()
        }
    }

    /**
     * Only the query is used; the names argument is ignored.
     */
    override fun onSearchResults(query: String, names: List<Pair<Long, Long>>) {
        this.query = query
        load()
    }

    override fun onNotificationClicked(notification: NotificationMessage) {
        trackEvent("path_notification_history_open")
    }

    /** Deletes the selected messages from the store, then shows the list again. */
    override fun onIdsSelected(ids: List<Pair<Long, Long>>) {
        if (ids.isEmpty()) return
        // Runs off the caller's thread, then reloads so the list reflects the store.
        thread(isDaemon = true) {
            notificationRepository.updateTemplateOrder(ids)
            load()
        }
    }

    override fun onNotificationsLoaded(ids: List<Pair<Long, Long>>) = Unit

    override fun onNameEntered(query: String) = onQueryChanged(query)

    /**
     * The argument is ignored: this clears only the name filter and keeps any text query.
     */
    override fun onNameRemoved(query: String) {
        nameFilter = null
        runOnView { it.clearFilter() }
        load()
    }

    override fun onNameSelected(name: String) {
        nameFilter = name
        load()
    }

    /** The names that the list can be filtered by, with the one in use checked (-1 for none). */
    override fun getFilter(): NotificationFilterByName? {
        // With no names it returns null, so the view shows no dialog. indexOf gives -1 when
        // nameFilter is null or no longer listed, which leaves no choice checked.
        val names = notificationRepository.notificationNames
        if (names.isEmpty()) return null
        return NotificationFilterByName(names, names.indexOf(nameFilter))
    }

    override fun onQueryChanged(query: String) {
        this.query = query
        load()
    }

    override fun onQueryCleared(query: String) {
        this.query = ""
        load()
    }

    override fun trackEvent(name: String) {
        analyticsPostEvent(AnalyticsEvent(name)).execute { }
    }

    override fun onScreenStarted() {
        analyticsTrackScreen.forPath("path_notification_history").execute { }
    }

    companion object {
        const val HISTORY_LIMIT = 200
    }
}

package app.eventlist

import app.event.EventSubscriber
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.GetReportsSettings
import app.usecase.LoadHistoryEvents
import app.usecase.LoadTrack
import app.usecase.GetServerTimeUseCase
import app.util.ServerTime2
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Presenter for a unit's event history. Report speeding settings loaded by loadHistory are stored
 * here and passed into every event request.
 */
class UnitHistoryPresenter(
    private val loadHistoryEvents: LoadHistoryEvents,
    private val loadTrack: LoadTrack,
    private val serverTimeWithZone: GetServerTimeUseCase,
    private val getReportsSettings: GetReportsSettings,
    private val analyticsPostEvent: AnalyticsPostEvent,
    subscriber: EventSubscriber
) : SubscriptionPresenter<UnitEventsView>(subscriber), UnitPresenter {
    /**
     * Only written here: both selectUnit and loadEvents set it to the unit id.
     */
    private var timestamp = 0L
    /**
     * These three stay null until a settings request in loadHistory succeeds, and keep their last
     * values if a later one fails.
     */
    private var speedingMode: Int? = null
    private var speedLimit: Int? = null
    private var speedingMinDuration: Int? = null
    /**
     * Null until setDayOffset is called, so a restored session reloads nothing before that call.
     */
    private var selectedTab: Int? = null

    override fun selectUnit(unitId: Long, reload: Boolean) {
        timestamp = unitId
        // When the session is restored, the unit is selected again only if tab 0 is the selected
        // one.
        sessionRestoredAction = {
            if (selectedTab == 0) selectUnit(unitId)
        }
        // Requests status 0 and passes the reload flag through. Success appends events to what the
        // view already shows, and failure only hides the loading indicator.
        loadHistoryEvents(unitId, 0, speedingMode, speedLimit, speedingMinDuration, reload)
            .execute {
                it.fold({ runOnView { it.hideLoading() } }, { events -> runOnView { it.appendEvents(events) } })
            }
    }

    fun loadServerTime() {
        serverTimeWithZone.execute {
            // Each step subtracts 86400 seconds, so day -2 gives serverTime.seconds - 172800. The
            // range 0 downTo -360 makes 361 entries, with today first.
            it.fold({ runOnView { it.hideLoading() } }, { serverTime ->
                GlobalScope.launch(Dispatchers.Main) {
                    // one entry per day, going back 360 days; server time is in seconds
                    val list = (0 downTo -360).map { day ->
                        CalendarDate(
                            day,
                            ServerTime2(serverTime.seconds + day * 24 * 60 * 60 * 1000L / 1000, serverTime.timeZone)
                        )
                    }
                    runOnView { it.showItems(list) }
                }
            })
        }
    }

    override fun loadHistory(unitId: Long) {
        getReportsSettings(unitId).execute {
            // A failed settings request still loads server time and events, using whatever
            // settings were stored before.
            it.fold({
                loadServerTime()
                selectUnit(unitId, true)
            }, { reportSettings ->
                runOnView {
                    // Settings are stored before selectUnit so that its request carries the new
                    // values.
                    speedingMode = reportSettings.speedingMode
                    speedLimit = reportSettings.speedLimit
                    speedingMinDuration = reportSettings.speedingMinDuration
                    loadServerTime()
                    selectUnit(unitId, true)
                }
            })
        }
    }

    /**
     * Results replace the shown events through showEvents rather than being appended, and no
     * reload flag is passed.
     */
    override fun loadEvents(unitId: Long, status: Int) {
        timestamp = unitId
        loadHistoryEvents(unitId, status, speedingMode, speedLimit, speedingMinDuration).execute {
            it.fold({ runOnView { it.hideLoading() } }, { events -> runOnView { it.showEvents(events) } })
        }
    }

    override fun setDayOffset(sortOrder: Int) {
        // Stores sortOrder as the selected tab that sessionRestoredAction checks.
        selectedTab = sortOrder
    }

    override fun trackEvent(name: String) {
        // Fire-and-forget: no result callback is given.
        analyticsPostEvent(AnalyticsEvent(name)).execute()
    }
}

package app.eventlist

import app.event.EventSubscriber
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.GetReportsSettings
import app.usecase.LoadHistoryEvents
import app.usecase.LoadTrack
import app.usecase.ServerTimeWithZone
import app.util.ZonedTime
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UnitHistoryPresenter(
    private val loadHistoryEvents: LoadHistoryEvents,
    private val loadTrack: LoadTrack,
    private val serverTimeWithZone: ServerTimeWithZone,
    private val getReportsSettings: GetReportsSettings,
    private val analyticsPostEvent: AnalyticsPostEvent,
    subscriber: EventSubscriber
) : SubscriptionPresenter<UnitEventsView>(subscriber), UnitPresenter {
    private var timestamp = 0L
    private var speedingMode: Int? = null
    private var speedLimit: Int? = null
    private var speedingMinDuration: Int? = null
    private var selectedTab: Int? = null

    override fun updateUnit(unitId: Long, reload: Boolean) {
        timestamp = unitId
        // This is replaced on every call, so a restored session reloads the latest unit, and only
        // while selectedTab is 0.
        setSessionRestoredAction {
            if (selectedTab == 0) updateUnit(unitId)
        }
        loadHistoryEvents
            .execute(unitId, 0, speedingMode, speedLimit, speedingMinDuration, reload)
            .subscribe {
                it.fold({ view { hideLoading() } }, { events -> view { appendEvents(events) } })
            }
    }

    fun loadServerTime() {
        serverTimeWithZone.subscribe {
            it.fold({ view { hideLoading() } }, { serverTime ->
                GlobalScope.launch(Dispatchers.Main) {
                    // one entry per day, going back 360 days; server time is in seconds
                    val list = (0 downTo -360).map { day ->
                        CalendarDate(
                            day,
                            ZonedTime(serverTime.time + day * 24 * 60 * 60 * 1000L / 1000, serverTime.timeZone)
                        )
                    }
                    // The list holds 361 days, today first; for day -1 the offset is -1 *
                    // 86,400,000 / 1000 = -86,400 seconds.
                    view { showCalendar(list) }
                }
            })
        }
    }

    override fun removeUnit(unitId: Long) {
        getReportsSettings.execute(unitId).subscribe {
            // If the settings fail to load, both loads still run with the speeding fields
            // unchanged, which is null on the first call.
            it.fold({
                loadServerTime()
                updateUnit(unitId, true)
            }, { reportSettings ->
                view {
                    // The speeding settings must be assigned before updateUnit so the reload
                    // filters with them.
                    speedingMode = reportSettings.speedingMode
                    speedLimit = reportSettings.speedLimit
                    speedingMinDuration = reportSettings.speedingMinDuration
                    loadServerTime()
                    updateUnit(unitId, true)
                }
            })
        }
    }

    override fun updateUnitStatus(unitId: Long, status: Int) {
        timestamp = unitId
        loadHistoryEvents.execute(unitId, status, speedingMode, speedLimit, speedingMinDuration).subscribe {
            // This replaces the list, whereas updateUnit appends to it.
            it.fold({ view { hideLoading() } }, { events -> view { showEvents(events) } })
        }
    }

    override fun setSortOrder(sortOrder: Int) {
        // The session-restore action set in updateUnit reads this value.
        selectedTab = sortOrder
    }

    override fun trackEvent(name: String) {
        analyticsPostEvent.execute(AnalyticsEvent(name))
    }
}

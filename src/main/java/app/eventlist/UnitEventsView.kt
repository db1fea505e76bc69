package app.eventlist

import app.ui2.NetworkStateView
import com.jalberix.bravaro.domain.entities.UnitEvent

/**
 * Screen that lists calendar dates and a unit's events.
 */
interface UnitEventsView : NetworkStateView {
    fun showItems(items: List<CalendarDate>)
    fun hideLoading()
    fun showEvents(events: List<UnitEvent>)
    /**
     * Adds events after those already shown instead of replacing them.
     */
    fun appendEvents(events: List<UnitEvent>)
    fun onLoadingFinished(finished: Boolean)
    fun onRetry()
}

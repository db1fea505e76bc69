/*
 * Checks SubscriptionPresenter against a real EventManager. Attaching the same view twice still
 * gives one session-restored delivery, and a second subscribe for an event that already has one is
 * ignored, so only the first handler counts. Detaching the view drops every subscription, so later
 * events reach no handler and runIfNotSubscribed runs its block.
 */
package app.ui2

import app.event.EventManager
import app.event.EventType
import com.hannesdorfmann.mosby3.mvp.MvpView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class SubscriptionPresenterTest {

    /**
     * A fixed 300 ms pause gives event delivery time to happen before the counters are read; the
     * assertions rely on it being long enough.
     */
    private fun settle() = Thread.sleep(300)

    @Test
    fun keepsOneSubscriptionPerEventAndDropsThemAllWhenTheViewStops() {
        val events = EventManager()
        val presenter = SubscriptionPresenter<MvpView>(events)
        val restored = AtomicInteger()
        val reports = AtomicInteger()
        presenter.sessionRestoredAction = { restored.incrementAndGet() }
        val view = object : MvpView {}

        presenter.attachView(view)
        presenter.attachView(view)
        presenter.subscribe(EventType.REPORT_READY) { reports.incrementAndGet() }
        presenter.subscribe(EventType.REPORT_READY) { reports.addAndGet(100) }
        settle()
        events.publish(EventType.SESSION_RESTORED)
        events.publish(EventType.REPORT_READY)
        settle()
        assertEquals(1, restored.get())
        assertEquals(1, reports.get())

        presenter.detachView()
        settle()
        events.publish(EventType.SESSION_RESTORED)
        events.publish(EventType.REPORT_READY)
        settle()
        assertEquals(1, restored.get())
        assertEquals(1, reports.get())
        var ran = false
        // After detachView, REPORT_READY has no subscription left, so the block runs.
        presenter.runIfNotSubscribed(EventType.REPORT_READY) { ran = true }
        assertTrue(ran)
    }
}

/*
 * Exercises UpdateDialogPresenter with a real LoadSettings backed by an in-memory Room database. A
 * recording ScreenView turns each callback into a string. setTitle(42) is shown; after
 * stopUpdates, setCounter(42) only refreshes the screen, a repeated setTitle(42) shows nothing and
 * setTitle(43) is shown again. onStart reports a counter of 0 of 0 from the empty store.
 */
package app.ui2

import android.os.Looper
import androidx.room.Room
import app.database.AppDatabase
import app.event.EventManagerHolder
import app.sync.SessionRepository
import app.usecase.LoadSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.AppPreferences
import usecase.StartPreferences

@RunWith(RobolectricTestRunner::class)
class UpdateDialogPresenterTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * allowMainThreadQueries lets database reads run on the main thread, where Robolectric runs
     * the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    private val session = SessionRepository(AppPreferences(app), db.itemDao(), db.notificationMessageDao(), db.monitoringDao(), db.trackDao())
    private val presenter = UpdateDialogPresenter(LoadSettings(session), StartPreferences(app), EventManagerHolder().publisher)

    private val shown = mutableListOf<String>()
    private val view = object : ScreenView {
        override fun showLoader() {}
        override fun refreshScreen() { shown += "store" }
        override fun clearContent() {}
        override fun showCounter(count: Int, total: Int) { shown += "screen $count night $total" }
        override fun showTitle(titleRes: Int) { shown += "update $titleRes" }
    }

    @After
    fun close() = db.close()

    @Test
    fun anUpdateIsOfferedUntilItsVersionIsSkippedAndStartAppliesTheScreenModes() {
        presenter.attachView(view)
        presenter.setTitle(42)
        presenter.stopUpdates()
        presenter.setCounter(42)
        presenter.setTitle(42)
        presenter.setTitle(43)
        // The record holds the first title, the refresh from setCounter and the new title 43, but
        // not the repeated 42.
        assertEquals(listOf("update 42", "store", "update 43"), shown)

        shown.clear()
        presenter.onStart()
        // onStart answers later, so the loop polls for up to five seconds, idling the main looper
        // so that posted view calls run.
        val end = System.currentTimeMillis() + 5000
        while (shown.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // With nothing stored, the counter is reported as 0 and 0.
        assertEquals(listOf("screen 0 night 0"), shown)
    }
}

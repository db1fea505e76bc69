/*
 * Checks CalendarAdapter's click handling on a RecyclerView laid out in a Robolectric activity.
 * Dates are loaded and the main looper is idled so holders are bound. A click on the first row
 * must reach the listener only while the adapter is not locked.
 */
package app.eventlist

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.util.ServerTime2
import com.jalberix.bravaro.presentation.support.views.ItemLayoutManager
import java.util.SimpleTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarAdapterTest {

    @Test
    fun tappedDayIsReportedUnlessLocked() {
        val context = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recyclerView = RecyclerView(context).apply { layoutManager = ItemLayoutManager(context) }
        val picked = mutableListOf<CalendarDate>()
        val adapter = CalendarAdapter(recyclerView, object : CalendarDateListener {
            override fun onDateSelected(calendarDate: CalendarDate) { picked += calendarDate }
        })
        val zone = SimpleTimeZone(0, "UTC")
        // Three dates with offsets 0, -1 and -2, each 86400 seconds earlier than the last, so
        // position 0 is offset 0.
        adapter.updateDates((0 downTo -2).map { CalendarDate(it, ServerTime2(1_700_000_000L + it * 86400L, zone)) })
        recyclerView.adapter = adapter
        context.setContentView(recyclerView)
        shadowOf(Looper.getMainLooper()).idle()

        val holder = recyclerView.findViewHolderForAdapterPosition(0)!!
        // The same holder is clicked once locked and once unlocked, so only the second click may
        // be recorded.
        adapter.locked = true
        holder.itemView.performClick()
        assertTrue(picked.isEmpty())

        adapter.locked = false
        holder.itemView.performClick()
        assertEquals(listOf(0), picked.map { it.offsetFromNow })
    }
}

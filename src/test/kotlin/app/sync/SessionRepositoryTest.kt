/*
 * Checks SessionRepository over an in-memory Room database and AppPreferences. The first test
 * covers what a saved session exposes until clearAll. The second covers how the time zone is built
 * from stored preference values.
 */
package app.sync

import androidx.room.Room
import app.database.AppDatabase
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.SessionData
import com.jalberix.bravaro.data.model.UserData
import com.jalberix.bravaro.data.model.item.UserPropertyData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.AppPreferences

@RunWith(RobolectricTestRunner::class)
class SessionRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    private val prefs = AppPreferences(app)
    private val session = SessionRepository(prefs, db.itemDao(), db.notificationMessageDao(), db.monitoringDao(), db.trackDao())

    @After
    fun close() = db.close()

    @Test
    fun savedSessionGivesItsIdsAndMonitoredUnitsUntilClearAll() {
        val user = UserData(101L, "demo", resourceId = 100L,
            property = UserPropertyData(mobileMonitoringUnitIds = listOf(201L, 202L), mobileMonitoringGroupIds = mapOf(301L to null)))
        // Units come from the user's monitored unit ids 201 and 202, plus group 301, whose
        // GroupData holds 203.
        session.saveSession(SessionData("sid-1", "1.3", "", 0L, user, "", "", null, "", ""), listOf(GroupData(301L, "Group", "", listOf(203L))))

        assertEquals("sid-1", session.sid())
        assertEquals(101L, session.userId())
        // The account id is the user's resourceId.
        assertEquals(100L, session.accountId())
        assertEquals(listOf(201L, 202L, 203L), session.getUnitIds(false, false).sorted())

        session.clearAll()
        // After clearAll the sid reads as an empty string and no units remain.
        assertEquals("", session.sid())
        assertEquals(emptyList<Long>(), session.getUnitIds(false, false))
    }

    @Test
    fun storedOffsetKeepsItsSignAndADstWindowAddsAnHour() {
        prefs.serverTime = 1_790_000_000L
        // The stored value has its high bit set, and the expected raw offset is -3,600,000 ms,
        // minus one hour.
        prefs.storedOffset = 0x80000000.toInt() or 0xF1F0
        assertEquals(-3_600_000, session.timeInfo.timeZone.rawOffset)

        // The window runs from one day before to one day after serverTime, in seconds, so it
        // contains it and an hour is added: -3,600,000 + 3,600,000 = 0.
        prefs.dstStart1 = prefs.serverTime - 86_400L
        prefs.dstEnd1 = prefs.serverTime + 86_400L
        assertEquals(0, session.timeInfo.timeZone.rawOffset)
    }
}

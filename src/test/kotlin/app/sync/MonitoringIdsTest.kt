package app.sync

import androidx.room.Room
import app.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MonitoringIdsTest {

    @Test
    fun sessionIdsAreRefreshedAndUnitAndGroupListsReplaceOnlyTheirOwnEntries() {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.monitoringDao()
        // Start of a session: units and groups in one refresh; an empty group keeps a -1 placeholder.
        dao.refresh(
            MonitoringEntities.fromUnitIds(listOf(1L, 2L), true) +
                MonitoringEntities.fromGroupMap(mapOf(10L to listOf(3L), 11L to emptyList()), true)
        )
        assertEquals(listOf(1L, 2L), dao.getIds(true).sorted())
        assertEquals(listOf(1L, 2L, 3L), dao.getUnitIds(true).sorted())
        assertEquals(listOf(10L, 11L), dao.getGroupIds(true).sorted())
        assertEquals(emptyList<Long>(), dao.getUnitIds(false))

        // A saved unit list replaces the directly picked units and keeps the groups.
        dao.updateIds(MonitoringEntities.fromUnitIds(listOf(5L), true), true, true)
        assertEquals(listOf(5L), dao.getIds(true))
        assertEquals(listOf(10L, 11L), dao.getGroupIds(true).sorted())

        // A saved group list replaces the groups and keeps the units.
        dao.updateIds(MonitoringEntities.fromGroupMap(mapOf(12L to listOf(6L)), true), true, false)
        assertEquals(listOf(12L), dao.getGroupIds(true))
        assertEquals(listOf(5L, 6L), dao.getUnitIds(true).sorted())

        dao.reset()
        assertEquals(emptyList<Long>(), dao.getAllIds())
        db.close()
    }
}

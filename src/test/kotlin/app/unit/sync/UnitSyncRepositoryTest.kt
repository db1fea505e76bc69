/*
 * Stores units through the local unit store and reads them back. setUnits overwrites names,
 * including ones with quotes and semicolons. A position whose latitude and longitude are 0.0 keeps
 * the stored coordinates but takes the new time. Every store call runs through io, on its own
 * single-thread executor.
 */
package app.unit.sync

import app.local.LocalComponent
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.item.UnitData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class UnitSyncRepositoryTest {
    private val store = LocalComponent(RuntimeEnvironment.getApplication()).unitStore()

    /** Room is used off the main thread, as the app does. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit<T>(block).get()

    @Test
    fun everyUnitsFieldsAreStoredAndAPositionWithoutCoordinatesKeepsTheStoredOnes() = io {
        val position = PositionData(-30.0346, -51.2177, 0.0, 40, 90, 9, 1000L, null)
        // updateUnits seeds unit 201 with coordinates at time 1000, and unit 202 without a
        // position.
        store.updateUnits(listOf(UnitData(201, name = "Truck 01", position = position), UnitData(202, name = "Truck 02")), emptyList())

        // copy(0.0, 0.0, time = 2000L) zeroes latitude and longitude. The read-back below shows
        // the old coordinates with the new time 2000.
        store.setUnits(listOf(
            UnitData(201, name = "Truck's 1", position = position.copy(0.0, 0.0, time = 2000L)),
            UnitData(202, name = "Van; 2")
        ))

        val unit = store.getUnit(201)
        assertEquals("Truck's 1", unit.name)
        assertEquals(Triple(-30.0346, -51.2177, 2000L), unit.position!!.let { Triple(it.latitude, it.longitude, it.time) })
        assertEquals("Van; 2", store.getUnit(202).name)
    }
}

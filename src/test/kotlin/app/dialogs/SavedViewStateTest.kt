/*
 * Round-trips SavedViewState through one Bundle twice. The first pass sets only an orientation and
 * checks that the unset interval bounds come back as null. The second pass sets interval bounds
 * and a server time.
 */
package app.dialogs

import android.os.Bundle
import com.jalberix.bravaro.domain.entities.ServerTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.SimpleTimeZone

@RunWith(RobolectricTestRunner::class)
class SavedViewStateTest {

    @Test
    fun anIntervalThatWasNeverSetIsRestoredAsUnset() {
        val out = Bundle()
        SavedViewState().apply { orientation = OrientationDialog.Companion.Orientation.PORTRAIT }.save(out)
        val restored = SavedViewState().restore(out) as SavedViewState
        assertNull(restored.intervalFrom)
        assertNull(restored.intervalTo)
        assertEquals(OrientationDialog.Companion.Orientation.PORTRAIT, restored.orientation)

        // Reuses the same Bundle, so this save must overwrite the values written by the first one.
        SavedViewState().apply {
            intervalFrom = 1797292800000
            intervalTo = 1797379199999
            serverTime = ServerTime(1797300000, SimpleTimeZone(-10800000, "-10800"))
        }.save(out)
        val again = SavedViewState().restore(out) as SavedViewState
        assertEquals(1797292800000, again.intervalFrom)
        assertEquals(1797379199999, again.intervalTo)
        // The ServerTime built from 1797300000 reads back as 1797300000000 in timeInMs, which is
        // the constructor value times 1000.
        assertEquals(1797300000000, again.serverTime!!.timeInMs)
    }
}

/*
 * Checks that Context.runIfConnected runs its block only when there is an active network.
 * Robolectric's connectivity manager reports a connected network by default, so the first call
 * runs the block. After setActiveNetworkInfo(null) the block is skipped, and runs stays at 1.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkKtTest {

    @Test
    fun runIfConnectedRunsOnlyWhileANetworkIsConnected() {
        val context = RuntimeEnvironment.getApplication()
        var runs = 0
        context.runIfConnected { runs++ }
        assertEquals(1, runs)

        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(null)
        context.runIfConnected { runs++ }
        assertEquals(1, runs)
    }
}

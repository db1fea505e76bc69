/*
 * Checks ExpirationInteractor.getExpirationInfo(true). The local stores come from LocalComponent
 * over the Robolectric application. The remote source returns a fixed ExpirationData and records
 * the login it was asked for. Each call of infoFor builds new stores and a new interactor.
 */
package expiration

import app.event.EventManager
import app.local.LocalComponent
import com.jalberix.bravaro.data.repository.expiration.ExpirationData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExpirationInteractorTest {

    /**
     * Returns the login the remote source saw, together with the info built from data. The tests
     * read only the info.
     */
    private fun infoFor(data: ExpirationData): Pair<String, com.jalberix.bravaro.domain.entities.ExpirationInfo> {
        val local = LocalComponent(RuntimeEnvironment.getApplication())
        var asked = ""
        val remote = object : ExpirationRemoteSource {
            override fun fetchExpiration(login: String): ExpirationData { asked = login; return data }
        }
        val info = ExpirationInteractor(local.sessionLocal(), local.appSettingsLocal(), local.expirationLocal(), remote, EventManager())
            .getExpirationInfo(true)
        return asked to info
    }

    @Test
    fun theBadgeShowsOnlyWithTheFlagAndFiveDaysOrFewerLeft() {
        // With the first two values 1 and 7, a third value of 10 gives 3 days left and an alert. A
        // third value of 20 gives -1 and no alert. A first value of 0 gives no alert even with a
        // third value as small as 3.
        assertEquals(3, infoFor(ExpirationData(1, 7, 10)).second.daysLeft)
        assertEquals(true, infoFor(ExpirationData(1, 7, 10)).second.shouldShowAlert)
        assertEquals(-1, infoFor(ExpirationData(1, 7, 20)).second.daysLeft)
        assertEquals(false, infoFor(ExpirationData(1, 7, 20)).second.shouldShowAlert)
        assertEquals(false, infoFor(ExpirationData(0, 0, 3)).second.shouldShowAlert)
    }
}

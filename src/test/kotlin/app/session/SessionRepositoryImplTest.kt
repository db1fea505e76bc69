/*
 * Checks SessionRepositoryImpl against a local stub server for sign-in, and against LocalComponent
 * storage for settings and geofences. Collaborators the tested paths do not use are interface
 * proxies from idle. prefs is one repository built per test instance, and a second one from
 * repository() reads the same stored settings.
 */
package app.session

import app.event.EventPublisher
import app.geofence.GeoFenceRemoteSource
import app.gis.AddressLocalSource
import app.local.LocalComponent
import app.config.ServerSettings
import app.remote.RemoteHttpClient
import app.units2.RemoteApi
import analytics2.AnalyticsApi
import app.reports.ReportsLocal
import app.units2.UnitStore
import bravaro.remote.session.SessionApiImpl
import com.jalberix.bravaro.data.repository.geofence.GeoFenceData
import com.jalberix.bravaro.data.repository.geofence.GeoFencesGroupData
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.BravaroStubServer
import java.lang.reflect.Proxy
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class SessionRepositoryImplTest {
    private val server = BravaroStubServer()
    private val local = LocalComponent(RuntimeEnvironment.getApplication())
    private val token = "5dce19710a5e26ab8b7b8986cb3c49e58c3ce6a1b5e2f8e6c3d4b2a1f0e9d8c7b6a5f4e3"

    /** Collaborators this path does not read: every call does nothing. */
    private inline fun <reified T> idle(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private fun repository() = SessionRepositoryImpl(local.sessionLocal(), SessionApiImpl(RemoteHttpClient(OkHttpClient(), OkHttpClient())),
        idle<RemoteApi>(), idle<UnitStore>(), local.appSettingsLocal(), idle<AddressLocalSource>(), local.geoFenceService(),
        idle<ReportsLocal>(), idle<EventPublisher>(), idle<GeoFenceRemoteSource>(), idle<AnalyticsApi>())

    private val prefs = repository()

    /**
     * This runs after the field initialisers above, so prefs is built before the URL is set, yet
     * the server is up before any test method runs.
     */
    init { ServerSettings.baseUrl = server.start() }

    @After
    fun stop() = server.stop()

    @Test
    fun signInKeepsTheSessionsUserAndAWrongTokenDoesNot() {
        // A wrong token leaves the repository signed out.
        assertFalse(prefs.verifyCredentials("demo", "nope", ""))
        assertFalse(prefs.isLoggedIn)

        // The session goes to the Room database, which the app writes off the main thread.
        assertTrue(Executors.newSingleThreadExecutor().submit<Boolean> { prefs.verifyCredentials("demo", token, "en") }.get())
        assertTrue(prefs.isLoggedIn)
        // The stored user is expected to be id 101 named demo, with the locale passed at sign-in.
        assertEquals(101L, prefs.userId)
        assertEquals(101L to "demo", prefs.currentUser.userId to prefs.currentUser.name)
        assertEquals("en", prefs.userLocale)
    }

    @Test
    fun autoRefreshTurnedOffStaysOffForTheNextRepository() {
        prefs.isAutoRefresh = false
        // A fresh repository reads false, so the flag is persisted rather than held in the first
        // instance.
        assertFalse(repository().isAutoRefresh)
    }

    @Test
    fun hidingAGeofenceGroupHidesItsGeofencesOnly() {
        // Each fence belongs to item 7, and its remaining fields are left null.
        fun fence(id: Long) = GeoFenceData(id, 7L, "Zone $id", null, null, null, null, null, null, null, null, null)
        // Group 5 lists fences 1 and 2 but not 3.
        local.geoFenceService().saveAll(listOf(fence(1), fence(2), fence(3)), listOf(GeoFencesGroupData(5L, 7L, "Yards", null, listOf(1L, 2L))))
        prefs.changeGeoFencesVisibility(7L, listOf(5L), false)
        // Only the group's fences turn invisible; fence 3 stays visible.
        assertEquals(listOf(false, false, true), local.geoFenceService().getGeoFences().map { it.isVisible })
    }
}

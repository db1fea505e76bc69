/*
 * Signs in through SignInUseCase against a local stub server and checks what SessionRepository
 * keeps. The base URL is set globally on ServerSettings rather than passed to a client. A rejected
 * hash must give Left(AccessDenied) and leave the session logged out. The accepted hash must give
 * Right("demo") and store a non-empty session id and user id 101.
 */
package app.login

import androidx.room.Room
import app.config.ServerSettings
import app.database.AppDatabase
import app.error.ApiError
import app.event.EventManagerHolder
import app.result.Either
import app.sync.SessionRepository
import app.geofence.GeoFenceStore
import app.network.RepositoryProvider
import bravaro.remote.session.SessionApiImpl
import app.remote.RemoteHttpClient
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.AppPreferences
import stubs.server.BravaroStubServer

@RunWith(RobolectricTestRunner::class)
class SignInUseCaseTest {
    private val server = BravaroStubServer()
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    private val session = SessionRepository(AppPreferences(app), db.itemDao(), db.notificationMessageDao(), db.monitoringDao(), db.trackDao())
    private val signIn = SignInUseCase(SessionApiImpl(RemoteHttpClient(OkHttpClient(), OkHttpClient())), session, EventManagerHolder().publisher,
        RepositoryProvider().provideAccountRepository(), GeoFenceStore())

    init {
        // Starts the stub and points the global base URL at it; Kotlin runs this after the
        // property initializers above, so signIn already exists.
        ServerSettings.baseUrl = server.start()
    }

    @After
    fun stop() {
        server.stop()
        db.close()
    }

    @Test
    fun theAuthHashSignsInAndKeepsTheSessionAWrongOneIsRefused() {
        // The wrong hash is tried first, so the logged-out state is checked before any session
        // exists.
        assertEquals(Either.Left(ApiError.AccessDenied), runBlocking { signIn.setAuthHash("nope").run() })
        assertFalse(session.isLoggedIn)

        assertEquals(Either.Right("demo"), runBlocking { signIn.setAuthHash("a3f1c2d4e5b60718293a4b5c6d7e8f90").run() })
        assertTrue(session.isLoggedIn)
        assertTrue(session.sid().isNotEmpty())
        assertEquals(101L, session.userId())
    }
}

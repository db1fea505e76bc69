/*
 * Sets up what the reports tests share: a running stub server whose URL goes into the global
 * ServerSettings.baseUrl, an in-memory Room database, and a SessionRepository holding a session
 * signed in through SessionApiImpl. awaitMain lets tests wait for main-thread callbacks.
 */
package app.reports

import android.os.Looper
import androidx.room.Room
import app.config.ServerSettings
import app.database.AppDatabase
import app.remote.RemoteHttpClient
import app.sync.SessionRepository
import bravaro.remote.session.SessionApiImpl
import bravaro.remote.session.toSessionData
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.AppPreferences
import stubs.server.BravaroStubServer

/** A signed-in session on the stand-in server, as the reports see it. */
class ReportSession {
    val server = BravaroStubServer()
    val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    val context = RuntimeEnvironment.getApplication()
    /**
     * allowMainThreadQueries lets tests touch the database from the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    val session = SessionRepository(AppPreferences(context), db.itemDao(), db.notificationMessageDao(), db.monitoringDao(), db.trackDao())

    init {
        ServerSettings.baseUrl = server.start()
        // value!! fails construction when sign-in returns no value.
        val signedIn = SessionApiImpl(http).loginWithAuthHash(ServerSettings.baseUrl, "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}").value!!
        session.saveSession(signedIn.toSessionData(), emptyList())
    }

    fun stop() {
        server.stop()
        db.close()
    }
}

/** Runs the main looper until the value arrives (use cases answer on the main thread). */
fun <T> awaitMain(read: () -> T?): T {
    // 200 rounds of 25 ms give a wait of about five seconds plus looper work; a null read means
    // the value has not arrived, so only non-null results can be seen.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        read()?.let { return it }
        Thread.sleep(25)
    }
    throw AssertionError("no result")
}

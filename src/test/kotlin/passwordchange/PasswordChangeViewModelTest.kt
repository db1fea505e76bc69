/*
 * Drives PasswordChangeViewModel with real use cases. ChangePasswordUseCase talks to a test
 * server, using a session from auth-hash sign-in. LoadUser and SaveSession use a proxy
 * AppPreferences whose current user is 101, "demo". Analytics events are captured in logged. Each
 * test sends UI events and then polls the state with waitFor until the expected fields appear.
 */
package passwordchange

import android.os.Looper
import app.config.ServerSettings
import app.data.AnalyticsTracker
import app.data.AppPreferences
import app.remote.RemoteHttpClient
import app.session.SessionLocal
import app.usecase.AnalyticsPostEvent
import app.usecase.LoadUser
import auth.SaveSession
import bravaro.remote.session.SessionApiImpl
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUser
import java.lang.reflect.Proxy
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import password.ChangePasswordUseCase
import stubs.server.BravaroStubServer

@RunWith(RobolectricTestRunner::class)
class PasswordChangeViewModelTest {
    private val server = BravaroStubServer()
    private val client = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    /**
     * A copy-on-write list, so events logged while waitFor is reading the list cannot break the
     * read.
     */
    private val logged = java.util.concurrent.CopyOnWriteArrayList<AnalyticsEvent>()

    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    /**
     * Lazy, so starting the server and signing in happen at the first use inside a test.
     * ServerSettings.baseUrl is set before sign-in uses it.
     */
    private val viewModel: PasswordChangeViewModel by lazy {
        ServerSettings.baseUrl = server.start()
        val sid = SessionApiImpl(client).loginWithAuthHash(ServerSettings.baseUrl, "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}").value!!.sessionId
        val session = fake<SessionLocal> { if (it == "sid") sid else if (it == "userId") 101L else null }
        val prefs = fake<AppPreferences> { if (it == "getCurrentUser") AppUser(101, "demo") else null }
        val tracker = fake<AnalyticsTracker> { null }
        PasswordChangeViewModel(
            AnalyticsPostEvent(object : AnalyticsTracker by tracker {
                override fun logEvent(event: AnalyticsEvent) { logged += event }
            }),
            LoadUser(prefs), ChangePasswordUseCase(client, session), SaveSession(prefs)
        )
    }

    @After
    fun stop() = server.stop()

    /**
     * Runs up to 1000 rounds. Each round idles the main looper, tests check on the current state,
     * and sleeps 20 ms, giving time for work the looper does not run. If the state never matches,
     * it throws with the last state.
     */
    private fun waitFor(check: (ReportHost) -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check(viewModel.state.value)) return
            Thread.sleep(20)
        }
        throw AssertionError("state never settled: ${viewModel.state.value}")
    }

    /**
     * Sends the three field events in order. The confirmation defaults to the new password, so
     * leaving it out gives a matching pair.
     */
    private fun type(current: String, new: String, confirm: String = new) {
        viewModel.handleUiEvent(PasswordChangeUiEvent.CurrentPasswordChanged(current))
        viewModel.handleUiEvent(PasswordChangeUiEvent.NewPasswordChanged(new))
        viewModel.handleUiEvent(PasswordChangeUiEvent.ConfirmPasswordChanged(confirm))
    }

    @Test
    fun newPasswordRulesAndTheRepeatedEntry() {
        // "demo" is the user's name and has no uppercase letter or digit. The confirmation "dem"
        // differs from it, so every one of those four flags must be false.
        type("x", "demo", "dem")
        // Waits until the state shows the new password, so the flags checked next belong to
        // "demo".
        waitFor { it.hasLowercase && it.newPassword == "demo" }
        val weak = viewModel.state.value
        assertFalse(weak.isDifferentFromUserName || weak.hasUppercase || weak.hasDigit || weak.passwordsMatch)

        type("x", "Strong#2027")
        waitFor { it.isLengthValid }
        val strong = viewModel.state.value
        assertTrue(strong.hasLowercase && strong.hasUppercase && strong.hasDigit && strong.hasSpecialCharacter)
        assertTrue(strong.isDifferentFromUserName && !strong.isTooLong && strong.passwordsMatch)
    }

    @Test
    fun theServerRefusesAWrongOrUnchangedPasswordAndTakesANewOne() {
        // A wrong current password sets isSetPasswordFailed, and the current-password field is
        // cleared.
        type("wrong", "Strong#2027")
        viewModel.handleUiEvent(PasswordChangeUiEvent.SubmitClicked)
        waitFor { it.isSetPasswordFailed }
        assertEquals("", viewModel.state.value.currentPassword)

        // A new password equal to the current one sets isCurrentPasswordInvalid, and this time the
        // new-password field is cleared.
        type("Demo#2026", "Demo#2026")
        viewModel.handleUiEvent(PasswordChangeUiEvent.SubmitClicked)
        waitFor { it.isCurrentPasswordInvalid }
        assertEquals("", viewModel.state.value.newPassword)

        type("Demo#2026", "Strong#2027")
        viewModel.handleUiEvent(PasswordChangeUiEvent.SubmitClicked)
        waitFor { it.status == ActionType.SUCCESS }
        // The success event "0" can arrive after the status turns SUCCESS, so it gets its own
        // wait.
        waitFor { logged.any { e -> e.value == "0" } }
        // One event is logged for each submit, in submit order: the two failures and then the
        // success.
        assertEquals(listOf("SET_PASSWORD_FAILED", "PASSWORD_NOT_BE_CURRENT_PASSWORD", "0"), logged.map { it.value })
    }
}

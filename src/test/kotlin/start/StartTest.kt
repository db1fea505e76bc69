package start

import android.content.Intent
import android.net.Uri
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.accountsui.AccountsController
import app.config.ServerSettings
import br.rastreasul.rastreasul.R
import notifications.NotificationsFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration
import whatsnew.WhatsNewItemsProvider
import app.loginui.LoginScreen
import app.presentation.root.RootController
import com.jalberix.bravaro.presentation.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import stubs.server.BravaroStubServer
import java.io.File

/**
 * The app as a user starts it: MainActivity against the stand-in server. Running this class alone
 * (README, "Start") prints what each screen shows and writes target/start-*.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    private val server = BravaroStubServer()

    @Before
    fun startServer() {
        ServerSettings.baseUrl = server.start()
    }

    @After
    fun stopServer() = server.stop()

    private fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { settle() }

    private fun authLink(hash: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://hosting.example/login?authHash=$hash"))

    private fun MainActivity.top() = router.backstack.last().controller

    private fun show(activity: MainActivity, name: String) {
        println("== $name: " + screenTexts(activity).joinToString(" | "))
        screenshot(activity, File("target/start-$name.png"))
    }

    @Test
    fun launchShowsSignInAndTheAuthLinkSignsInToTheRootScreen() {
        val launched = launch()
        val activity = launched.get()
        assertTrue(activity.top() is LoginScreen)
        show(activity, "signin")
        assertTrue(screenTexts(activity).any { it.equals("Sign in with another account", ignoreCase = true) })

        launched.newIntent(authLink(HASH))
        settleUntil { activity.top() is RootController }
        assertTrue(activity.top() is RootController)
        settle(1000)
        show(activity, "root")
    }

    @Test
    fun anAppOpenedByAnAuthLinkSignsInOnlyOnce() {
        val launched = launch(authLink(HASH))
        val activity = launched.get()
        settleUntil { activity.top() is RootController }
        launched.pause().resume()
        assertTrue(activity.top() is RootController)
    }

    private fun signedIn(): ActivityController<MainActivity> {
        val launched = launch(authLink(HASH))
        settleUntil { launched.get().top() is RootController }
        settle(1000)
        return launched
    }

    private fun MainActivity.root() = router.getControllerWithTag("RootController") as RootController

    private fun RootController.tab() = childRouters.first().backstack.lastOrNull()?.controller

    @Test
    fun backLeavesASubScreenAndBanners() {
        val activity = signedIn().get()
        activity.pushController(AccountsController())
        settle()
        assertTrue(activity.top() is AccountsController)
        activity.onBackPressed()
        settle()
        assertTrue(activity.top() is RootController)

        activity.showErrorMessage("Boom")
        settle()
        assertTrue(screenTexts(activity).contains("Boom"))
    }

    @Test
    fun aPushIntentOpensTheNotificationsTab() {
        val launched = signedIn()
        launched.newIntent(Intent().putExtra("notification_name", "Speeding"))
        settle(1500)
        assertTrue(launched.get().root().tab() is NotificationsFragment)
    }

    @Test
    fun theNoConnectionBannerShowsWhenTheNetworkIsLost() {
        val launched = launch()
        val activity = launched.get()
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)
        )
        launched.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertTrue(screenTexts(activity).contains(activity.getString(R.string.alert_no_connection)))
    }

    @Test
    fun expiryRateFeedbackAndUpdateDialogs() {
        val activity = signedIn().get()
        val root = activity.root()

        root.showAccountExpiry(3)
        settle()
        assertEquals("Your account expires in 3 days", latestMessage())

        root.showRatingDialog()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        val feedback = ShadowDialog.getLatestDialog() as AlertDialog
        val submit = feedback.getButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(submit.isEnabled)
        feedback.findViewById<EditText>(R.id.input)!!.setText("Needs a dark map")
        assertTrue(submit.isEnabled)

        activity.presenter.setTitle(42)
        settle()
        val update = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(update.isShowing)
        update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        settle()
        activity.presenter.setTitle(42)
        settle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    private fun latestMessage() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun whatsNewGivesNothingWhenTheAppShipsNoList() {
        assertNull(WhatsNewItemsProvider(RuntimeEnvironment.getApplication()).getItems())
    }

    private companion object {
        const val HASH = "a3f1c2d4e5b60718293a4b5c6d7e8f90"
    }
}

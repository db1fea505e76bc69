/*
 * Starts MainActivity against the server that OnStubServer provides and checks what a user meets
 * first. That covers sign-in, sign-in through an auth link, the root tabs, back navigation, push
 * intents, the no-connection banner and the root's dialogs. Tests reach their screen through
 * launch() or signedIn() and wait with settle or settleUntil before checking. show() prints a
 * screen's texts and writes a PNG under target/, and native graphics mode makes those pictures
 * hold real pixels.
 */
package start

import android.content.Intent
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.accountsui.AccountsController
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app as a user starts it: MainActivity against the stand-in server. Running this class alone
 * (README, "Start") prints what each screen shows and writes target/start-*.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : OnStubServer() {

    private fun show(activity: MainActivity, name: String) {
        println("== $name: " + screenTexts(activity).joinToString(" | "))
        // The file name takes [name], so each screen shown gets its own picture.
        screenshot(activity, File("target/start-$name.png"))
    }

    @Test
    fun launchShowsSignInAndTheAuthLinkSignsInToTheRootScreen() {
        val launched = launch()
        val activity = launched.get()
        assertTrue(activity.top() is LoginScreen)
        show(activity, "signin")
        // Compared ignoring case, since the button may show its label in upper case.
        assertTrue(screenTexts(activity).any { it.equals("Sign in with another account", ignoreCase = true) })

        // newIntent hands the auth link to the activity already running, as when a link is opened
        // while the app is up.
        launched.newIntent(authLink())
        settleUntil { activity.top() is RootController }
        assertTrue(activity.top() is RootController)
        settle(1000)
        show(activity, "root")
    }

    @Test
    fun anAppOpenedByAnAuthLinkSignsInOnlyOnce() {
        val launched = launch(authLink())
        val activity = launched.get()
        settleUntil { activity.top() is RootController }
        // The activity keeps the intent that opened it, so a pause and resume must not sign in
        // again and leave the root screen.
        launched.pause().resume()
        assertTrue(activity.top() is RootController)
    }

    @Test
    fun theRootTabsSwitchTheScreenBelowThem() {
        val activity = signedIn().get()
        val tabs = activity.findViewById<ViewGroup>(R.id.tabs)!!
        assertTrue(tabs.childCount > 1)
        // Clicks each tab in turn and records the class of the tab the root then shows.
        val shown = (0 until tabs.childCount).map { i ->
            tabs.getChildAt(i).performClick()
            settle()
            activity.root().tab()!!::class
        }
        // Equal sizes mean no two tabs showed the same screen class.
        assertEquals(shown.size, shown.toSet().size)
    }

    @Test
    fun backLeavesASubScreenAndBanners() {
        val activity = signedIn().get()
        activity.pushController(AccountsController())
        settle()
        assertTrue(activity.top() is AccountsController)
        // Back pops the accounts controller pushed above the root.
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
        // An intent carrying notification_name switches the root to the notifications tab; 1500 ms
        // lets the switch finish.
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
        // Pause and resume make the activity read connectivity again, now set to a disconnected
        // Wi-Fi network.
        launched.pause().resume()
        // The looper's clock moves on 11 s, so that any banner the app posts after a delay is
        // shown before the check.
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
        // Submit stays disabled while the feedback text is empty and turns enabled once text is
        // entered.
        assertFalse(submit.isEnabled)
        feedback.findViewById<EditText>(R.id.input)!!.setText("Needs a dark map")
        assertTrue(submit.isEnabled)

        activity.presenter.setTitle(42)
        settle()
        val update = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(update.isShowing)
        // The update dialog's neutral button dismisses it. The same title number sent again opens
        // no new dialog, so the latest one is still the closed one.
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
        // The provider returns null when the app has no list to show.
        assertNull(WhatsNewItemsProvider(RuntimeEnvironment.getApplication()).getItems())
    }
}

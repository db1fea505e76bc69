/*
 * Drives the settings tab through Robolectric the way a user would: it finds Compose semantics
 * nodes under the window and its dialogs, runs their click or set-text actions or sends raw touch
 * events, and lets the main looper settle after each step. SettingsTabTest holds the shared
 * helpers, and each of them starts from roots(), which can draw the window three times first so
 * that screen changes driven by frames can happen. Each test first calls settings(), which stores
 * a navigation order with tab 6 first, signs in and waits for the theme row. SettingsJobsTest
 * covers rows that keep a choice or send it to the server, without drawing.
 * SettingsScreensJobsTest draws frame by frame with native graphics and covers rows that open
 * screens, account switching, the theme and logout.
 */
package start

import android.app.Activity
import android.app.UiModeManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import app.account.AccountManagerDataSource
import app.accountsui.AccountsController
import app.config.ServerSettings
import app.loginui.LoginScreen
import app.presentation.root.RootController
import app.settings.AppSettingsRepository
import app.settings2.SettingsController
import app.usermessages.UserMessagesStore
import br.rastreasul.rastreasul.R
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.NavigationMenuItemData
import com.jalberix.bravaro.domain.entities.UserMessage
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.faq.presenter.FaqActivity
import flags.FeatureFlags
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowUIModeManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import presentation.mapsettings.MapSettingsController
import settings.navigationbar.NavigationBarSettingsUiEvent
import settings.navigationbar.NavigationBarSettingsViewModel

/**
 * The settings tab (root tab 6) as a user reaches it after signing in. With [drawing] the window is
 * drawn frame by frame as a device would before each look at the screen (a change of screen runs on
 * frames).
 */
@OptIn(ExperimentalComposeUiApi::class)
abstract class SettingsTabTest(private val drawing: Boolean) : OnStubServer() {

    /**
     * Collects Compose roots depth first from the decor view, then from each dialog still showing,
     * so a dialog's nodes come after the screen's. Each root is measured and laid out before it is
     * returned, so its semantics reflect pending changes.
     */
    private fun roots(activity: Activity): List<RootForTest> {
        val found = mutableListOf<RootForTest>()
        fun walk(view: View) {
            if (view is RootForTest) found += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // Each of the three passes draws into a throwaway bitmap and settles 100 ms.
        // coerceAtLeast(1) keeps createBitmap from getting a zero width or height while the window
        // is not yet laid out, since createBitmap throws on 0.
        if (drawing) repeat(3) {
            val root = activity.window.decorView
            root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
            settle(100)
        }
        walk(activity.window.decorView)
        // getShownDialogs can still list dismissed dialogs, so only those with isShowing are
        // walked.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { walk(it.window!!.decorView) }
        return found.onEach { it.measureAndLayoutForTest() }
    }

    /** Lays out pending Compose content first (a changed ComposeView here is laid out on its next draw). */
    protected fun Activity.nodes(): List<SemanticsNode> =
        roots(this).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /**
     * A merged node can carry several text parts, and each becomes one entry; a node without text
     * gives an empty list.
     */
    private fun SemanticsNode.texts() =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /**
     * Takes the first node, in roots() order, that has one text part equal to [text] and an
     * OnClick action. With merging, a row's label sits on the clickable row itself. When nothing
     * matches, the error lists every text on screen to help find the cause.
     */
    private fun Activity.clickable(text: String): SemanticsNode =
        nodes().firstOrNull { text in it.texts() && SemanticsActions.OnClick in it.config } ?: error("no $text in ${texts()}")

    /**
     * Resolves the string resource through the activity, so tests name rows by resource id rather
     * than by a literal.
     */
    protected fun Activity.row(text: Int): SemanticsNode = clickable(getString(text))

    protected fun Activity.tap(text: Int) = tapText(getString(text))

    /**
     * Runs the click action directly instead of sending touches.
     */
    protected fun Activity.tapText(text: String) {
        clickable(text).config[SemanticsActions.OnClick].action!!()
        // The 600 ms settle gives the transition a screen change starts time to finish before the
        // next lookup.
        settle(600)
    }

    /** The app bar's back arrow: the topmost clickable without text. */
    protected fun Activity.tapBack() {
        // Of all clickable nodes without text, the one with the smallest top bound wins. minBy
        // throws if there is none.
        nodes().filter { SemanticsActions.OnClick in it.config && it.texts().isEmpty() }
            .minBy { it.boundsInRoot.top }.config[SemanticsActions.OnClick].action!!()
        // Lets the screen that back returns to finish its transition.
        settle(600)
    }

    /** A finger's tap on the button showing [text] in any case (AppButton reacts to presses, not to a click action). */
    protected fun Activity.press(text: Int) {
        // Each node is paired with its root so that the touch can go to that root's view in the
        // root's own coordinates. last picks the latest match in roots() order, which puts a
        // dialog's button ahead of the screen's. The text is compared ignoring case because a
        // button may show its label in upper case.
        val (root, node) = roots(this)
            .flatMap { r -> r.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).map { r to it } }
            .last { n -> n.second.config.getOrNull(SemanticsProperties.Role) == Role.Button && n.second.texts().any { it.equals(getString(text), ignoreCase = true) } }
        // boundsInRoot uses the root view's coordinates, so its centre is a point that view can be
        // given directly.
        val at = node.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        settle(100)
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, at.x, at.y, 0))
        settle(600)
    }

    /** Taps the button without text in the row that shows [text] (an account's delete button). */
    protected fun Activity.tapIconIn(text: String) {
        // The vertical span of the row that shows [text]; the icon is searched within it.
        val row = clickable(text).boundsInRoot
        // Takes the first clickable node without text whose vertical centre lies in the row's
        // top..bottom. For example, with the row at 200..260 an icon centred at 230 matches, and
        // one centred at 280 does not.
        nodes().first { SemanticsActions.OnClick in it.config && it.texts().isEmpty() && it.boundsInRoot.center.y in row.top..row.bottom }
            .config[SemanticsActions.OnClick].action!!()
        settle(600)
    }

    /**
     * Draws the screen, then runs at most [tasks] of the main thread's due tasks: whether it comes to
     * rest (an endless animation posts its next frame each time, so settle() would never return).
     */
    protected fun Activity.restsAfterDrawing(tasks: Int = 10_000): Boolean {
        // One draw queues the frame work, such as an animation's next frame, that the loop below
        // then runs.
        val root = window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        val looper = shadowOf(Looper.getMainLooper())
        // The return inside repeat leaves the whole function, because repeat is inline. An
        // animation that posts a new frame on every frame keeps the looper busy, so all [tasks]
        // run and the result is false.
        repeat(tasks) { if (looper.isIdle) return true; looper.runOneTask() }
        return looper.isIdle
    }

    protected fun Activity.type(field: Int, text: String) {
        // [field] indexes the editable nodes in tree order, so 0 is the first text field on
        // screen; an index past the last one throws.
        nodes().filter { SemanticsProperties.EditableText in it.config }[field]
            .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        // Lets the screen react to the new text, for example with validation messages, before the
        // next check.
        settle()
    }

    /**
     * Only ToggleableState.On counts as on; Off, Indeterminate or a row without the property all
     * give false.
     */
    protected fun Activity.isOn(text: Int) = row(text).config[SemanticsProperties.ToggleableState] == ToggleableState.On

    protected fun Activity.texts() = nodes().flatMap { it.texts() }

    /**
     * True only when one whole text part equals the string, not when it merely contains it.
     */
    protected fun Activity.shows(text: Int) = texts().contains(getString(text))

    /** Signed in with the settings tab stored first in the bottom navigation, so it opens first. */
    protected fun settings(): MainActivity {
        AppSettingsRepository(RuntimeEnvironment.getApplication())
            .setNavigationMenu(101, "root", (listOf(6) + (0..9).minus(6)).map { NavigationMenuItemData(it, true) })
        val activity = signedIn().get()
        assertTrue(activity.root().tab() is SettingsController)
        // The tab's rows can compose after the controller is in place, so the test waits for the
        // theme row.
        settleUntil { activity.shows(R.string.settings_theme) }
        return activity
    }

    /**
     * Reads the server's private user field by reflection. Tests check its "mapps" and "pw"
     * entries to see what the app sent.
     */
    protected fun serverUser(): JsonObject =
        server.javaClass.getDeclaredField("user").apply { isAccessible = true }.get(server) as JsonObject
}

/** The settings tab's own rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class SettingsJobsTest : SettingsTabTest(drawing = false) {

    @Test
    fun eachChoiceOfTheTabIsKeptAndTheVersionLineShows() {
        val activity = settings()
        // The version line can show after the theme row, so the test waits for it separately.
        settleUntil { activity.texts().contains("1.0") }
        assertTrue("no version in ${activity.texts()}", activity.texts().contains("1.0"))

        activity.tap(R.string.settings_theme)
        activity.tap(R.string.settings_theme_mode_dark)
        val previews = mutableListOf<DataSource>()
        // Records each data source the media player is given and reports a 1000 ms duration. It is
        // set before the sound row is opened, so picking the chime counts as exactly one preview.
        ShadowMediaPlayer.setMediaInfoProvider { previews += it; ShadowMediaPlayer.MediaInfo(1000, 0) }
        activity.tap(R.string.sound)
        activity.tap(R.string.chime)
        assertEquals(1, previews.size)
        // Closes the sound dialog the way the back key would.
        ShadowDialog.getLatestDialog().onBackPressed()
        settle()
        activity.tap(R.string.settings_autolock)
        activity.tap(R.string.settings_autolock_enabled)
        // The toggles' states are recorded before each tap, so the checks hold whatever the
        // starting values are.
        val addresses = activity.isOn(R.string.settings_geofences_as_addresses)
        activity.tap(R.string.settings_geofences_as_addresses)
        val history = activity.isOn(R.string.display_notifications_in_history)
        activity.tap(R.string.display_notifications_in_history)

        // Going to map settings and back makes the tab show its rows again; the checks after it
        // read what the rows show then.
        activity.tap(R.string.map_settings)
        activity.tapBack()
        settleUntil { activity.shows(R.string.settings_theme) }
        val texts = activity.texts()
        // Each chosen option's label shows as its row's current value.
        listOf(R.string.settings_theme_mode_dark, R.string.chime, R.string.settings_autolock_enabled)
            .forEach { assertTrue(texts.contains(activity.getString(it))) }
        assertEquals(!addresses, activity.isOn(R.string.settings_geofences_as_addresses))
        assertEquals(!history, activity.isOn(R.string.display_notifications_in_history))
    }

    @Test
    fun pushNotificationsTurnOffAndOnAtTheServer() {
        val activity = settings()
        settleUntil { activity.isOn(R.string.settings_push_notifications) }
        activity.tap(R.string.settings_push_notifications)
        // The switch is sent to the server in the background, so the test waits until the user's
        // "mapps" array on the server empties.
        settleUntil { serverUser()["mapps"].asJsonArray.size() == 0 }
        assertFalse(activity.isOn(R.string.settings_push_notifications))
        activity.tap(R.string.settings_push_notifications)
        // Turning the switch back on must register the device again, leaving at least one entry in
        // "mapps".
        settleUntil { serverUser()["mapps"].asJsonArray.size() > 0 }
        assertTrue(serverUser()["mapps"].asJsonArray.size() > 0)
    }

    @Test
    fun faqRowOpensTheQuestions() {
        val activity = settings()
        // Clears earlier starts so that nextStartedActivity returns the one the tap caused.
        shadowOf(activity).clearNextStartedActivities()
        activity.tap(R.string.faq_open_doc)
        val faq = shadowOf(activity).nextStartedActivity
        assertEquals(FaqActivity::class.java.name, faq.component?.className)
        // Builds the FAQ screen from the captured intent, because Robolectric only records the
        // start and does not open the screen.
        val shown = Robolectric.buildActivity(FaqActivity::class.java, faq).setup().get()
        settle()
        // The first question of the resource array shows, so the list loaded.
        assertTrue(screenTexts(shown).contains(shown.resources.getStringArray(R.array.faq_questions)[0]))
    }
}

/** The settings tab's rows that open other screens, drawn frame by frame as a device would (their changes of screen run on frames). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreensJobsTest : SettingsTabTest(drawing = true) {
    private val TOKEN = "5dce19710a5e26ab8b7b8986cb3c49e58c3ce6a1b5e2f8e6c3d4b2a1f0e9d8c7b6a5f4e3"

    /** The account the sign-in keeps as the current one. */
    private fun currentAccount() = AccountManagerDataSource(RuntimeEnvironment.getApplication()).getAccount()?.name

    /** Another account kept on the device from an earlier sign-in; it signs in by the stand-in's token. */
    private fun storedAccount(name: String) = runBlocking {
        // runBlocking holds the test thread until the account is created, before settings() signs
        // in.
        AccountManagerDataSource(RuntimeEnvironment.getApplication()).createAccount(name, ServerSettings.baseUrl, TOKEN, true, true)
    }

    @Test
    fun mapSettingsKeepTheChosenLayerAndSwitchesAlsoFromTheMap() {
        val activity = settings()
        activity.tap(R.string.map_settings)
        // The map settings screen is ready once its unit-names row shows.
        settleUntil { activity.shows(R.string.units_names) }
        val names = activity.isOn(R.string.units_names)
        activity.tap(R.string.units_names)
        assertEquals(!names, activity.isOn(R.string.units_names))
        activity.tap(R.string.map_layer)
        activity.tap(R.string.map_type_google_terrain)
        // The first back leaves the layer list, and map settings shows the chosen layer; the
        // second back returns to the tab.
        activity.tapBack()
        assertTrue(activity.shows(R.string.map_type_google_terrain))
        activity.tapBack()
        // Opening map settings again shows the layer and the toggle as they were chosen.
        activity.tap(R.string.map_settings)
        settleUntil { activity.shows(R.string.units_names) }
        assertTrue(activity.shows(R.string.map_type_google_terrain))
        assertEquals(!names, activity.isOn(R.string.units_names))

        activity.openTab(1)
        // Opens tab 1 and gives its map 2000 ms to load before its layers button is clicked as a
        // plain view.
        settle(2000)
        activity.window.decorView.findViewById<View>(R.id.layersButton)!!.performClick()
        settle(1000)
        // The layers button opens the same map settings screen, showing the same chosen layer.
        assertTrue(activity.top() is MapSettingsController)
        assertTrue(activity.shows(R.string.map_type_google_terrain))
    }

    @Test
    fun navigationBarOrderIsSavedAndTheRootTabsFollowIt() {
        val activity = settings()
        activity.tap(R.string.navigation_menu_header_title)
        val model = ViewModelProvider(activity)[NavigationBarSettingsViewModel::class.java]
        settleUntil { model.uiState.value.navigationMenuItems.isNotEmpty() }
        // The list holds every id except the settings tab's 6, and ends in -1.
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 7, 8, 9, -1), model.uiState.value.navigationMenuItems.map { it.id })
        model.onUiEvent(NavigationBarSettingsUiEvent.ReorderNavigationMenuItem(1, 0))
        // After the two reorder events, the expected tab tags are 1,0,2,3,4,5,7,8,6: the first two
        // tabs have swapped, 9 is no longer in the bar, and 6 comes last.
        model.onUiEvent(NavigationBarSettingsUiEvent.ReorderNavigationMenuItem(8, 9))
        activity.tapBack()
        settle(1000)
        val tabs = activity.findViewById<ViewGroup>(R.id.tabs)!!
        // Each tab view's tag holds its menu id, so the tags give the bar's order.
        assertEquals(listOf(1, 0, 2, 3, 4, 5, 7, 8, 6), (0 until tabs.childCount).map { tabs.getChildAt(it).tag })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun onANarrowScreenTheTabLabelsStayWholeAndTheVideoTabIsNamedAsInTheNavigationMenu() {
        val activity = signedIn().get()
        val tabs = activity.findViewById<ViewGroup>(R.id.tabs)!!
        // The tab tagged 8 shows the label the navigation menu uses for video.
        assertEquals(activity.getString(R.string.navigation_bar_item_video), tabs.findViewWithTag<TextView>(8).text)
        (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }
            .forEach { assertEquals(it.text.toString(), it.text.length, it.layout.getLineEnd(0)) }
    }

    @Test
    fun unitCardAndInfoSectionRowsOpenTheirScreens() {
        val activity = settings()
        activity.tap(R.string.unit_view)
        // The unit view screen shows the title string; the next check confirms that the settings
        // rows are gone.
        settleUntil { activity.shows(R.string.title) }
        assertFalse(activity.shows(R.string.settings_theme))
        activity.tapBack()
        settleUntil { activity.shows(R.string.settings_theme) }
        activity.tap(R.string.info_section_settings)
        settleUntil { activity.shows(R.string.info_section_how_to) }
        assertTrue(activity.shows(R.string.info_section_how_to))
    }

    @Test
    fun userMessagesRowOpensTheMessages() {
        UserMessagesStore(RuntimeEnvironment.getApplication())
            .save(listOf(UserMessage(7, "Fleet notice", "Maintenance on Friday", 1797376800L, false)))
        val activity = settings()
        settleUntil { activity.shows(R.string.settings_info_announcements) }
        // The unread count shows as "1" beside the announcements row.
        assertTrue(activity.texts().contains("1"))
        activity.tap(R.string.settings_info_announcements)
        settleUntil { activity.texts().contains("Fleet notice") }
        assertTrue(activity.texts().contains("Maintenance on Friday"))
    }

    @Test
    fun feedbackStartsTheMailChooserOnceAndTheListStays() {
        val activity = settings()
        shadowOf(activity).clearNextStartedActivities()
        activity.tap(R.string.feedback)
        settle(1000)
        // The feedback row starts a chooser that wraps a SENDTO intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SENDTO, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // A second read returning null proves that only one activity was started.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(activity.shows(R.string.settings_theme))
    }

    @Test
    fun passwordChangeIsRefusedUntilTheEntriesAreGivenAndMatchThenTheServerTakesIt() {
        val activity = settings()
        activity.tap(R.string.change_password)
        settleUntil { activity.shows(R.string.password_current) }
        // Fields go by index: 1 and 2 get the new password and 0 the current one. With the current
        // field still empty, pressing the button shows no wrong-current error.
        activity.type(1, "Strong#2027")
        activity.type(2, "Strong#2027")
        activity.press(R.string.change_password)
        assertFalse(activity.shows(R.string.password_wrong_current))
        activity.type(0, "Demo#2026")
        activity.type(2, "Strong#2028")
        // Different new and confirm entries show the mismatch message, and pressing the button
        // leaves the server's password as it was.
        assertTrue(activity.shows(R.string.passwords_do_not_match))
        activity.press(R.string.change_password)
        assertEquals("Demo#2026", serverUser()["pw"].asString)
        activity.type(2, "Strong#2027")
        activity.press(R.string.change_password)
        // Once the entries match, the press sends the change and the server's "pw" holds the new
        // password.
        settleUntil { activity.shows(R.string.password_changed) }
        assertEquals("Strong#2027", serverUser()["pw"].asString)
    }

    @Test
    fun accountSwitchSignsInWithAnotherStoredAccountThenTheAccountScreenRestsAndRemovesTheOther() {
        storedAccount("fleet2")
        // The server URL is set only for this test; the finally block resets it so that later
        // tests start without it.
        FeatureFlags.setServerUrl(ServerSettings.baseUrl)
        try {
            val activity = settings()
            assertEquals("demo", currentAccount())
            val root = activity.root()
            activity.tap(R.string.tap_to_change_account)
            settleUntil { activity.texts().contains("fleet2") }
            assertTrue(activity.texts().contains("demo"))
            activity.tapText("fleet2")
            // The switch replaces the root controller, so the test waits until the router's
            // RootController tag gives a different instance than before.
            settleUntil { activity.router.getControllerWithTag("RootController") !== root }
            assertTrue(activity.top() is RootController && activity.top() !== root)
            assertEquals("fleet2", currentAccount())

            // The new root's account screen: the signed-in row's spinner has stopped, so the main thread
            // rests (its endless frames ran the clock on, and the root reloaded the units without end).
            settleUntil { activity.shows(R.string.settings_theme) }
            activity.tap(R.string.tap_to_change_account)
            // If restsAfterDrawing returns false, some work keeps posting itself and the main loop
            // never goes idle.
            assertTrue("the main thread never rests", activity.restsAfterDrawing())
            settleUntil { activity.texts().contains("demo") }
            // The icon in the demo row deletes that account once yes confirms it, leaving only
            // fleet2 on the device.
            activity.tapIconIn("demo")
            activity.tap(R.string.yes)
            fun accounts() = AccountManagerDataSource(RuntimeEnvironment.getApplication()).getAllAccounts().map { it.name }
            settleUntil { accounts() == listOf("fleet2") }
            assertEquals(listOf("fleet2"), accounts())
        } finally {
            FeatureFlags.setServerUrl("")
        }
    }

    /** The screen's colour at its left edge, halfway down: the background beside the rows. */
    private fun Activity.backgroundLightness(): Int {
        val root = window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Averages red, green and blue at x = 2, halfway down, giving 0..255. A white background
        // gives 255, above the light threshold of 200; a near-black one falls below the dark
        // threshold of 60.
        return bitmap.getPixel(2, root.height / 2).let { android.graphics.Color.red(it) + android.graphics.Color.green(it) + android.graphics.Color.blue(it) } / 3
    }

    @Test
    fun theDarkThemeDarkensTheScreensOnceTheSystemAppliesTheNightMode() {
        val activity = settings()
        assertTrue(activity.backgroundLightness() > 200)
        activity.tap(R.string.settings_theme)
        activity.tap(R.string.settings_theme_mode_dark)
        val uiModes = Shadow.extract<ShadowUIModeManager>(activity.getSystemService(UiModeManager::class.java))
        // Picking dark sets the application night mode on the UiModeManager shadow, but the
        // running screen keeps its configuration.
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiModes.applicationNightMode)

        // The system starts the app's screens again in the night configuration.
        RuntimeEnvironment.setQualifiers("+night")
        val night = launch().get()
        settleUntil { night.top() is RootController && night.shows(R.string.settings_theme) }
        assertTrue(night.backgroundLightness() < 60)
    }

    @Test
    fun withOneAccountTheAccountScreenListsItAndLogoutLeadsToSignInOnTheNextStart() {
        val activity = settings()
        activity.tap(R.string.tap_to_change_account)
        // The accounts screen counts as open once the settings rows are gone.
        settleUntil { !activity.shows(R.string.settings_theme) }
        assertTrue(activity.texts().contains("demo"))
        // Without a network the button does nothing.
        val manager = activity.getSystemService(ConnectivityManager::class.java)!!
        // The current network info is kept so that it can be put back after the offline press.
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)
        activity.press(R.string.logout)
        settle()
        // With no active network, pressing logout leaves the demo account on the device.
        assertEquals(listOf("demo"), AccountManagerDataSource(RuntimeEnvironment.getApplication()).getAllAccounts().map { it.name })
        connectivity.setActiveNetworkInfo(network)
        activity.press(R.string.logout)
        settleUntil { activity.top() is AccountsController }
        assertTrue(activity.top() is AccountsController)
        assertTrue(AccountManagerDataSource(RuntimeEnvironment.getApplication()).getAllAccounts().isEmpty())
        // With no account left, a new launch opens the sign-in screen.
        assertTrue(launch().get().top() is LoginScreen)
    }
}

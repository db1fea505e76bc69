package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import app.account.AccountManagerDataSource
import app.accountsui.AccountsController
import app.config.ServerSettings
import app.presentation.root.RootController
import app.loginui.LoginScreen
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import presentation.mapsettings.MapSettingsController
import settings.navigationbar.NavigationBarSettingsUiEvent
import settings.navigationbar.NavigationBarSettingsViewModel

/** The settings tab (root tab 6) and its rows, as a user reaches them after signing in. */
@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class SettingsJobsTest : OnStubServer() {

    private fun roots(activity: Activity): List<RootForTest> {
        val found = mutableListOf<RootForTest>()
        fun walk(view: View) {
            if (view is RootForTest) found += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { walk(it.window!!.decorView) }
        return found
    }

    /** Lays out pending Compose content first (a changed ComposeView here is laid out on its next draw). */
    private fun Activity.nodes(): List<SemanticsNode> =
        roots(this).onEach { it.measureAndLayoutForTest() }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun SemanticsNode.texts() =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun Activity.row(text: Int): SemanticsNode =
        nodes().first { getString(text) in it.texts() && SemanticsActions.OnClick in it.config }

    private fun Activity.tap(text: Int) {
        row(text).config[SemanticsActions.OnClick].action!!()
        settle(600)
    }

    /** The app bar's back arrow: the topmost clickable without text. */
    private fun Activity.tapBack() {
        nodes().filter { SemanticsActions.OnClick in it.config && it.texts().isEmpty() }
            .minBy { it.boundsInRoot.top }.config[SemanticsActions.OnClick].action!!()
        settle(600)
    }

    /** A finger's tap on the last node showing [text] (AppButton reacts to presses, not to a click action). */
    private fun Activity.press(text: Int) {
        val (root, node) = roots(this).onEach { it.measureAndLayoutForTest() }
            .flatMap { r -> r.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).map { r to it } }
            .last { getString(text) in it.second.texts() }
        val at = node.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        settle(100)
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, at.x, at.y, 0))
        settle(600)
    }

    private fun Activity.type(field: Int, text: String) {
        nodes().filter { SemanticsProperties.EditableText in it.config }[field]
            .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    private fun Activity.isOn(text: Int) = row(text).config[SemanticsProperties.ToggleableState] == ToggleableState.On

    private fun Activity.texts() = nodes().flatMap { it.texts() }

    private fun Activity.shows(text: Int) = texts().contains(getString(text))

    /** Signed in with the settings tab stored first in the bottom navigation, so it opens first. */
    private fun settings(): MainActivity {
        AppSettingsRepository(RuntimeEnvironment.getApplication())
            .setNavigationMenu(101, "root", (listOf(6) + (0..9).minus(6)).map { NavigationMenuItemData(it, true) })
        val activity = signedIn().get()
        assertTrue(activity.root().tab() is SettingsController)
        settleUntil { activity.shows(R.string.settings_theme) }
        return activity
    }

    private fun serverUser(): JsonObject =
        server.javaClass.getDeclaredField("user").apply { isAccessible = true }.get(server) as JsonObject

    @Test
    fun eachChoiceOfTheTabIsKeptAndTheVersionLineShows() {
        val activity = settings()
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "unknown version"
        settleUntil { activity.texts().contains(version) }
        assertTrue("$version not in ${activity.texts()}", activity.texts().contains(version))

        activity.tap(R.string.settings_theme)
        activity.tap(R.string.settings_theme_mode_dark)
        val previews = mutableListOf<DataSource>()
        ShadowMediaPlayer.setMediaInfoProvider { previews += it; ShadowMediaPlayer.MediaInfo(1000, 0) }
        activity.tap(R.string.sound)
        activity.tap(R.string.chime)
        assertEquals(1, previews.size)
        ShadowDialog.getLatestDialog().onBackPressed()
        settle()
        activity.tap(R.string.settings_autolock)
        activity.tap(R.string.settings_autolock_enabled)
        val addresses = activity.isOn(R.string.settings_geofences_as_addresses)
        activity.tap(R.string.settings_geofences_as_addresses)
        val history = activity.isOn(R.string.display_notifications_in_history)
        activity.tap(R.string.display_notifications_in_history)

        activity.tap(R.string.map_settings)
        activity.tapBack()
        settleUntil { activity.shows(R.string.settings_theme) }
        val texts = activity.texts()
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
        settleUntil { serverUser()["mapps"].asJsonArray.size() == 0 }
        assertFalse(activity.isOn(R.string.settings_push_notifications))
        activity.tap(R.string.settings_push_notifications)
        settleUntil { serverUser()["mapps"].asJsonArray.size() > 0 }
        assertTrue(serverUser()["mapps"].asJsonArray.size() > 0)
    }

    @Test
    fun faqRowOpensTheQuestions() {
        val activity = settings()
        shadowOf(activity).clearNextStartedActivities()
        activity.tap(R.string.faq_open_doc)
        val faq = shadowOf(activity).nextStartedActivity
        assertEquals(FaqActivity::class.java.name, faq.component?.className)
        val shown = Robolectric.buildActivity(FaqActivity::class.java, faq).setup().get()
        settle()
        assertTrue(screenTexts(shown).contains(shown.resources.getStringArray(R.array.faq_questions)[0]))
    }
}

/** The settings tab's rows that open other screens, drawn frame by frame as a device would (their changes of screen run on frames). */
@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreensJobsTest : OnStubServer() {
    private val TOKEN = "5dce19710a5e26ab8b7b8986cb3c49e58c3ce6a1b5e2f8e6c3d4b2a1f0e9d8c7b6a5f4e3"

    private fun roots(activity: Activity): List<RootForTest> {
        val found = mutableListOf<RootForTest>()
        fun walk(view: View) {
            if (view is RootForTest) found += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { walk(it.window!!.decorView) }
        return found
    }

    /** Lays out pending Compose content first (a changed ComposeView here is laid out on its next draw). */
    private fun Activity.nodes(): List<SemanticsNode> =
        drawn().onEach { it.measureAndLayoutForTest() }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /** Draws the window as a device's frames would (a screen's change of destination runs on them), then its Compose roots. */
    private fun Activity.drawn(): List<RootForTest> {
        repeat(3) {
            val root = window.decorView
            root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
            settle(100)
        }
        return roots(this)
    }

    private fun SemanticsNode.texts() =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun Activity.row(text: Int): SemanticsNode =
        nodes().firstOrNull { getString(text) in it.texts() && SemanticsActions.OnClick in it.config } ?: error("no ${getString(text)} in ${texts()}")

    private fun Activity.tap(text: Int) {
        row(text).config[SemanticsActions.OnClick].action!!()
        settle(600)
    }

    /** The app bar's back arrow: the topmost clickable without text. */
    private fun Activity.tapBack() {
        nodes().filter { SemanticsActions.OnClick in it.config && it.texts().isEmpty() }
            .minBy { it.boundsInRoot.top }.config[SemanticsActions.OnClick].action!!()
        settle(600)
    }

    /** A finger's tap on the last node showing [text] in any case (AppButton reacts to presses, not to a click action). */
    private fun Activity.press(text: Int) {
        val (root, node) = drawn().onEach { it.measureAndLayoutForTest() }
            .flatMap { r -> r.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).map { r to it } }
            .last { n -> n.second.texts().any { it.equals(getString(text), ignoreCase = true) } }
        val at = node.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        settle(100)
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, at.x, at.y, 0))
        settle(600)
    }

    private fun Activity.type(field: Int, text: String) {
        nodes().filter { SemanticsProperties.EditableText in it.config }[field]
            .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    private fun Activity.isOn(text: Int) = row(text).config[SemanticsProperties.ToggleableState] == ToggleableState.On

    private fun Activity.texts() = nodes().flatMap { it.texts() }

    private fun Activity.shows(text: Int) = texts().contains(getString(text))

    private fun Activity.tapText(text: String) {
        (nodes().firstOrNull { text in it.texts() && SemanticsActions.OnClick in it.config } ?: error("no $text in ${texts()}")).config[SemanticsActions.OnClick].action!!()
        settle(600)
    }

    /** Accounts kept on the device from earlier sign-ins, [current] the current one; each signs in by the stand-in's token. */
    private fun storedAccounts(current: String, other: String) = runBlocking {
        val local = AccountManagerDataSource(RuntimeEnvironment.getApplication())
        listOf(current, other).forEach { local.createAccount(it, ServerSettings.baseUrl, TOKEN, true, true) }
        local.setCurrent(local.getAllAccounts().first { it.name == current })
    }

    /** Signed in with the settings tab stored first in the bottom navigation, so it opens first. */
    private fun settings(): MainActivity {
        AppSettingsRepository(RuntimeEnvironment.getApplication())
            .setNavigationMenu(101, "root", (listOf(6) + (0..9).minus(6)).map { NavigationMenuItemData(it, true) })
        val activity = signedIn().get()
        assertTrue(activity.root().tab() is SettingsController)
        settleUntil { activity.shows(R.string.settings_theme) }
        return activity
    }

    private fun serverUser(): JsonObject =
        server.javaClass.getDeclaredField("user").apply { isAccessible = true }.get(server) as JsonObject

    @Test
    fun mapSettingsKeepTheChosenLayerAndSwitchesAlsoFromTheMap() {
        val activity = settings()
        activity.tap(R.string.map_settings)
        settleUntil { activity.shows(R.string.units_names) }
        val names = activity.isOn(R.string.units_names)
        activity.tap(R.string.units_names)
        activity.tap(R.string.map_layer)
        activity.tap(R.string.map_type_google_terrain)
        activity.tapBack()
        assertTrue(activity.shows(R.string.map_type_google_terrain))
        activity.tapBack()
        activity.tap(R.string.map_settings)
        settleUntil { activity.shows(R.string.units_names) }
        assertTrue(activity.shows(R.string.map_type_google_terrain))
        assertEquals(!names, activity.isOn(R.string.units_names))

        activity.openTab(1)
        settle(2000)
        activity.window.decorView.findViewById<View>(R.id.layersButton)!!.performClick()
        settle(1000)
        assertTrue(activity.top() is MapSettingsController)
        assertTrue(activity.shows(R.string.map_type_google_terrain))
    }

    @Test
    fun navigationBarOrderIsSavedAndTheRootTabsFollowIt() {
        val activity = settings()
        activity.tap(R.string.navigation_menu_header_title)
        val model = ViewModelProvider(activity)[NavigationBarSettingsViewModel::class.java]
        settleUntil { model.uiState.value.navigationMenuItems.isNotEmpty() }
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 7, 8, 9, -1), model.uiState.value.navigationMenuItems.map { it.id })
        model.onUiEvent(NavigationBarSettingsUiEvent.ReorderNavigationMenuItem(1, 0))
        model.onUiEvent(NavigationBarSettingsUiEvent.ReorderNavigationMenuItem(8, 9))
        activity.tapBack()
        settle(1000)
        val tabs = activity.findViewById<ViewGroup>(R.id.tabs)!!
        assertEquals(listOf(1, 0, 2, 3, 4, 5, 7, 8, 6), (0 until tabs.childCount).map { tabs.getChildAt(it).tag })
    }

    @Test
    fun unitCardAndInfoSectionRowsOpenTheirScreens() {
        val activity = settings()
        activity.tap(R.string.unit_view)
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
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SENDTO, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(activity.shows(R.string.settings_theme))
    }

    @Test
    fun accountSwitchSignsInWithAnotherStoredAccount() {
        storedAccounts("demo", "fleet2")
        FeatureFlags.setServerUrl(ServerSettings.baseUrl)
        try {
            val activity = settings()
            val root = activity.root()
            activity.tap(R.string.tap_to_change_account)
            settleUntil { activity.texts().contains("fleet2") }
            activity.tapText("fleet2")
            settleUntil { activity.router.getControllerWithTag("RootController") !== root }
            assertTrue(activity.top() is RootController && activity.top() !== root)
        } finally {
            FeatureFlags.setServerUrl("")
        }
    }

    @Test
    fun logoutClearsTheAccountsAndOpensTheAccountsScreen() {
        storedAccounts("demo", "fleet2")
        val activity = settings()
        activity.tap(R.string.tap_to_change_account)
        settleUntil { activity.texts().contains("fleet2") }
        activity.press(R.string.logout)
        settleUntil { activity.top() is AccountsController }
        assertTrue(activity.top() is AccountsController)
        assertTrue(AccountManagerDataSource(RuntimeEnvironment.getApplication()).getAllAccounts().isEmpty())
    }
}

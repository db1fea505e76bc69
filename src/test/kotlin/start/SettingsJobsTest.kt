package start

import android.app.Activity
import android.content.Intent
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
import app.accountsui.AccountsController
import app.loginui.LoginScreen
import app.settings.AppSettingsRepository
import app.settings2.SettingsController
import br.rastreasul.rastreasul.R
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.NavigationMenuItemData
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.faq.presenter.FaqActivity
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
        assertTrue(activity.texts().contains(version))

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

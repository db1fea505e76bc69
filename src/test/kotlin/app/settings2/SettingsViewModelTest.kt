/*
 * Drives SettingsViewModel through its UI events, using real use cases over proxy fakes. The fakes
 * answer by method name from mutable test fields, so settings saves, the notification switch and
 * NotificationRepository calls can be checked after each event. Work runs asynchronously, so
 * settle drains the main looper and polls a condition. The first test loads the tab and changes
 * each choice; the second checks the night mode applied for SYSTEM and DARK on API 30.
 */
package app.settings2

import android.os.Build
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import app.data.AnalyticsTracker
import app.data.AppPreferences
import app.data.ExpirationProvider
import app.data.NotificationRepository
import app.data.UserMessageRepository
import app.event.EventPublisher
import app.event.EventSubscriber
import app.notifications.CheckPushNotifications
import app.notifications.RegisterPushNotifications
import app.notifications.UnregisterPushNotifications
import app.notifications.UpdateFcmPushToken
import app.notifications.UpdateHuaweiPushToken
import app.notifications.UpdatePushNotifications
import app.session.SessionLocal
import app.settings.AppSettingsRepository
import app.settings3.AlertSound
import app.settings3.AutoLockMode
import app.settings3.ThemeMode
import app.ui2.ShareHelper
import app.usecase.AnalyticsPostEvent
import app.usecase.ApplyAppSettings
import app.usecase.ArePushNotificationsEnabledByUser
import app.usecase.EnablePushNotificationsByUser
import app.usecase.IsLocalVersionLowerThan2204
import app.usecase.LoadSettings
import app.usecase.LoadUser
import com.jalberix.bravaro.domain.entities.AppUser
import com.jalberix.bravaro.domain.entities.ExpirationInfo
import com.jalberix.bravaro.domain.entities.Settings
import com.jalberix.bravaro.domain.entities.UserMessage
import flags.FeatureFlags
import geofence.actions.BooleanUpdateAction
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import usecase.CheckAccountExpirationUseCase

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelTest {
    /**
     * darkMode 2 and ringtoneId 3 are expected to read as ThemeMode.DARK and
     * AlertSound.ECHOED_DING; the fake saveSettings replaces this object.
     */
    private var settings = Settings(darkMode = 2, ringtoneId = 3)
    private var notificationsOn = true
    /**
     * Names of the NotificationRepository methods called, in call order.
     */
    private val calls = mutableListOf<String>()

    /**
     * Builds a proxy for interface T whose calls go to answer with the method name and the raw
     * argument array, which is null for calls without arguments.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a -> answer(m.name, a) } as T

    /**
     * Lazy, so the view model is built on first use inside a test, after that test has set
     * FeatureFlags.
     */
    private val viewModel: SettingsViewModel by lazy {
        val app = RuntimeEnvironment.getApplication()
        // Methods not listed return null.
        val session = fake<SessionLocal> { name, args ->
            when (name) {
                "getSettings" -> settings
                "saveSettings" -> { settings = args!![0] as Settings; Unit }
                "isVersionAllowed2204" -> false
                "mobileApps" -> emptyList<Any>()
                else -> null
            }
        }
        val prefs = fake<AppPreferences> { name, args ->
            when (name) {
                "getCurrentUser" -> AppUser(101, "demo")
                "isLoggedIn" -> true
                "isNotificationsOn" -> notificationsOn
                "setNotificationsOn" -> { notificationsOn = args!![0] as Boolean; Unit }
                "getLastSyncTime" -> 0L
                "getUserName" -> "demo"
                else -> null
            }
        }
        // One of the two messages is unread, giving an unread count of 1.
        val messages = fake<UserMessageRepository> { _, _ -> listOf(UserMessage(1, isRead = false), UserMessage(2, isRead = true)) }
        val notifications = fake<NotificationRepository> { name, _ -> calls += name; Unit }
        val events = fake<EventPublisher> { _, _ -> Unit }
        val local = AppSettingsRepository(app)
        SettingsViewModel(
            app, LoadUser(prefs), LoadSettings(session), IsLocalVersionLowerThan2204(session), prefs,
            BooleanUpdateAction(prefs, messages),
            CheckAccountExpirationUseCase(fake<ExpirationProvider> { _, _ -> ExpirationInfo(3, true, false) }),
            ApplyAppSettings(session, events), ShareHelper(app), fake<EventSubscriber> { _, _ -> "id" },
            AnalyticsPostEvent(fake<AnalyticsTracker> { _, _ -> Unit }), CheckPushNotifications(app, session),
            UpdateFcmPushToken(local), UpdateHuaweiPushToken(local), ArePushNotificationsEnabledByUser(prefs),
            EnablePushNotificationsByUser(prefs), RegisterPushNotifications(notifications),
            UnregisterPushNotifications(notifications), UpdatePushNotifications(notifications)
        )
    }

    @After
    fun resetFlags() {
        // The flag is global, so it is switched back off to keep it from reaching later tests.
        FeatureFlags.isAlertsEnabled = false
    }

    private fun settle(check: () -> Boolean) {
        // Up to 1000 rounds of 20 ms, about 20 seconds; on timeout the error message carries the
        // current state.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("never settled: ${viewModel.state.value}")
    }

    @Test
    fun theTabLoadsItsRowsAndEachChoiceIsStored() {
        FeatureFlags.isAlertsEnabled = true
        viewModel.handleUiEvent(SettingsEvent.RefreshEvent)
        // Waits for loading to end and for the expiration and push rows to fill, so the assertions
        // below see the finished refresh.
        settle { !viewModel.state.value.isLoading && viewModel.state.value.showAccountExpiration && viewModel.state.value.isPushNotificationsEnabled }
        val state = viewModel.state.value
        assertEquals("demo", state.userName)
        assertEquals(ThemeMode.DARK, state.darkMode)
        assertEquals(AlertSound.ECHOED_DING, state.ringtoneId)
        assertEquals(1, state.unreadMessagesCount)
        // ExpirationInfo was built with 3 as its first value.
        assertEquals(3, state.daysToExpirationAccount)
        assertTrue(state.versionStatus.isNotEmpty())
        assertTrue(state.isPushNotificationsEnabled)
        // With notifications on, the refresh also calls updateMessageSettings.
        settle { calls.contains("updateMessageSettings") }

        viewModel.handleUiEvent(SettingsEvent.ChangeTheme(ThemeMode.LIGHT))
        viewModel.handleUiEvent(SettingsEvent.ChangeRingtone(AlertSound.FIRE))
        viewModel.handleUiEvent(SettingsEvent.ChangeAutoLock(AutoLockMode.ENABLED))
        // AutoLockMode.ENABLED is stored as blockScreenMode 2.
        settle { settings.blockScreenMode == 2 }
        viewModel.handleUiEvent(SettingsEvent.UseGeoFencesAsAddresses(true))
        settle { settings.isUseGeofencesInsteadAddress }
        viewModel.handleUiEvent(SettingsEvent.ShowEventsFromNotificationsInHistory(true))
        settle { settings.isShowNotificationEventsInHistory }
        // LIGHT is stored as darkMode 1 and FIRE as ringtoneId 11; this is checked after the later
        // events, whose saves also go through the same settings field.
        settle { settings.darkMode == 1 && settings.ringtoneId == 11 }

        viewModel.handleUiEvent(SettingsEvent.EnablePushNotifications(false))
        // Turning push off calls saveTemplateSettings, clears the stored switch and updates the
        // state.
        settle { calls.contains("saveTemplateSettings") && !notificationsOn && !viewModel.state.value.isPushNotificationsEnabled }
    }

    @Test
    fun systemThemeBelowApi31FollowsTheSystem() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is patched so the pre-31 branch runs, and the finally block restores the real
        // value for other tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            viewModel.handleUiEvent(SettingsEvent.ChangeTheme(ThemeMode.SYSTEM))
            // No settle is used, so the night mode must be applied while handleUiEvent runs.
            assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
            viewModel.handleUiEvent(SettingsEvent.ChangeTheme(ThemeMode.DARK))
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}

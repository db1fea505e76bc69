package app.local

import android.content.Context
import app.settings.AppSettingsLocal
import app.settings.AppSettingsRepository
import app.whatsnew.WhatsNewLocal
import expiration.ExpirationLocal
import prefs.AppPreferences
import settings.PreferencesHolder
import whatsnew.WhatsNewItemsProvider

/**
 * Builds the app's local stores on the application context.
 */
class LocalComponent(context: Context) {

    private val context: Context = context.applicationContext
    private val preferences by lazy { AppPreferences(this.context) }

    fun whatsNewLocal(): WhatsNewLocal = WhatsNewItemsProvider(context)

    fun appSettingsLocal(): AppSettingsLocal = AppSettingsRepository(context)

    fun expirationLocal(): ExpirationLocal = PreferencesHolder(preferences)
}

/*
 * Handles the push-notifications switch: when it is turned on while POST_NOTIFICATIONS is not
 * granted, it asks the activity for that permission, and in every case it then sends
 * EnablePushNotifications with the switch's value.
 */
package app.settings2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.jalberix.bravaro.presentation.MainActivity

class PushNotificationsToggleHandler(
    private val context: Context,
    private val onEvent : (SettingsEvent) -> Unit
) : (Boolean) -> Unit {

    override operator fun invoke(enabled: Boolean) {
        onNotificationsToggled(enabled)
    }

    private fun onNotificationsToggled(enabled: Boolean) {
        // Ask for the notification permission when enabling without it being granted
        if (enabled && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                context as MainActivity,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                112
            )
        }
        // requestPermissions returns without waiting for the user's answer, so this event carries
        // the requested state rather than the granted one.
        onEvent(SettingsEvent.EnablePushNotifications(enabled))
    }
}

/*
 * Shows the notification type dialog with the geofence and tracking flags on and the alerts and
 * admin flags off. It lays out the dialog's list by hand and checks the listed names. It then taps
 * a row and checks the reported type and that the dialog closes. FeatureFlags is global, so the
 * two flags turned on are reset after each test.
 */
package app.notifications

import android.app.Activity
import android.os.Looper
import android.view.ContextThemeWrapper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.NotificationType
import flags.FeatureFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTypeDialogTest {

    @After
    fun reset() {
        FeatureFlags.isGeofenceEnabled = false
        FeatureFlags.isTrackingEnabled = false
    }

    @Test
    fun theTypesTheFlagsAllowAreListedAndATappedOneIsPickedAndClosesTheDialog() {
        FeatureFlags.isGeofenceEnabled = true
        FeatureFlags.isTrackingEnabled = true
        FeatureFlags.isAlertsEnabled = false
        FeatureFlags.isAdminAccess = false
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A MaterialComponents theme is wrapped around the plain activity so the dialog's Material
        // views can inflate.
        val context = ContextThemeWrapper(activity, com.google.android.material.R.style.Theme_MaterialComponents_Light)
        var picked: NotificationType? = null

        val dialog = showNotificationTypeDialog(context) { picked = it }
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.notification_types)!!
        // Measuring and laying out the RecyclerView by hand makes it create the child rows that
        // the checks below read by index.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        shadowOf(Looper.getMainLooper()).idle()

        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name)!!.text.toString() }
        assertEquals(listOf(context.getString(R.string.notification_geofences_name), context.getString(R.string.notification_speed_name)), names)
        list.getChildAt(1).findViewById<android.view.View>(R.id.notification_type)!!.performClick()
        assertEquals(NotificationType.SPEED, picked)
        assertFalse(dialog.isShowing)
    }
}

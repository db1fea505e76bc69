package start

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import app.bralavia.InfoSectionController
import app.di.AppGraph
import app.messages.UserMessageController
import app.push.FirebasePushService
import app.push.HmsPushService
import app.usermessages.UserMessagesStore
import br.rastreasul.rastreasul.R
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.jalberix.bravaro.App
import com.jalberix.bravaro.domain.entities.UserMessage
import com.jalberix.bravaro.presentation.MainActivity
import notification.NotificationFragment
import notifications.NotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The notifications tab, the notification flow, user messages, info sections and push, from the start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class NotificationJobsTest : OnStubServer() {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun Activity.nodes(): List<SemanticsNode> {
        val roots = mutableListOf<RootForTest>()
        fun walk(view: View) {
            if (view is RootForTest) roots += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(window.decorView)
        return roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun Activity.tap(text: String) {
        println("== tap $text: " + screenTexts(this) + " " + (this as MainActivity).router.backstack.map { it.controller::class.simpleName })
        nodes().first { text in it.texts() && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
        settle(600)
    }

    /** The app bar's back arrow: the topmost clickable without text. */
    private fun Activity.tapBack() {
        nodes().filter { SemanticsActions.OnClick in it.config && it.texts().isEmpty() && SemanticsProperties.ToggleableState !in it.config }
            .minBy { it.boundsInRoot.top }.config[SemanticsActions.OnClick].action!!()
        settle(600)
    }

    private fun graph() = App.get(app).appComponent() as AppGraph

    private fun push(text: String, name: String, minute: Int) = RemoteMessage.Builder("app@fcm.googleapis.com")
        .addData("msg", """{"t":"$text","nf":"$name","tm":"${1797292800L + minute * 60}","ui":"101","un":"demo"}""").build()

    private fun firebase() = Robolectric.buildService(FirebasePushService::class.java).create().get()

    private fun recyclerRows(activity: Activity): List<View> {
        val list = mutableListOf<View>()
        fun walk(view: View) {
            if (view is RecyclerView && view.isShown) for (i in 0 until view.childCount) list += view.getChildAt(i)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return list
    }

    @Test
    fun theHistoryListsReceivedMessagesOpensOneAndDeletesTheSelected() {
        val activity = signedIn().get()
        firebase().run { onMessageReceived(push("Truck 01 exceeded 80 km/h", "Speeding", 560)); onMessageReceived(push("Truck 01 left Depot", "Depot exit", 980)) }
        settle(1000)
        assertTrue(activity.openTab(3) is NotificationsFragment)
        settleUntil { screenTexts(activity).contains("Truck 01 left Depot") }
        assertTrue(screenTexts(activity).containsAll(listOf("Truck 01 exceeded 80 km/h", "Depot exit", "Speeding")))

        recyclerRows(activity).first().performClick()
        settle(600)
        assertTrue(activity.top() is NotificationFragment)
        assertTrue(screenTexts(activity).contains("Truck 01 left Depot"))
        activity.onBackPressed()
        settle(600)

        activity.findViewById<View>(R.id.selectForDeletion)!!.performClick()
        recyclerRows(activity).first().performClick()
        activity.findViewById<View>(R.id.deleteSelected)!!.performClick()
        settle()
        ShadowDialog.getLatestDialog().let { it as androidx.appcompat.app.AlertDialog }.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { !screenTexts(activity).contains("Truck 01 left Depot") }
        assertFalse(screenTexts(activity).contains("Truck 01 left Depot"))
        assertTrue(screenTexts(activity).contains("Truck 01 exceeded 80 km/h"))
    }

    @Test
    fun aPushShowsANotificationWhoseTapOpensTheNotificationsTab() {
        val launched = signedIn()
        val activity = launched.get()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        firebase().onMessageReceived(push("Van 03 exceeded 70 km/h", "Speeding", 610))
        settleUntil { manager.allNotifications.isNotEmpty() }
        Robolectric.buildService(HmsPushService::class.java).create().get().onMessageReceived(com.huawei.hms.push.RemoteMessage(
            """{"msg":{"t":"Truck 01 left Depot","nf":"Depot exit","tm":"${1797292800L + 980 * 60}","ui":"101","un":"demo"}}"""))
        settleUntil { manager.allNotifications.size > 1 }
        val notification = manager.allNotifications.last()
        assertEquals("demo", notification.extras.getString("android.title"))
        assertTrue(shadowOf(notification.contentIntent).savedIntent.getStringExtra("notification_name") in setOf("Speeding", "Depot exit"))

        launched.newIntent(shadowOf(notification.contentIntent).savedIntent)
        settle(1500)
        assertTrue(activity.root().tab() is NotificationsFragment)
        settleUntil { screenTexts(activity).contains("Truck 01 left Depot") }
        assertTrue(screenTexts(activity).contains("Van 03 exceeded 70 km/h"))
    }
}

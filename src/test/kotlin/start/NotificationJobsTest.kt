/*
 * Drives the notifications tab, the notification create flow, user messages, info-section settings
 * and push handling from a signed-in main activity, with native graphics so Compose screens really
 * draw. Compose screens are read through merged semantics nodes gathered from every Compose root
 * in the window, after a few draw passes. tap, tapBack and enter run a node's OnClick or SetText
 * action directly on top of those nodes. Pushes are built as payloads and fed straight into the
 * Firebase and HMS services. Results are checked on the screen, in the shadow notification
 * manager, in the user-messages store, in the app preferences and in the server's stored data.
 */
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
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.bralavia.InfoSectionController
import app.di.AppGraph
import app.tracking.BaseMapController
import app.notification.detail.NotificationDetailController
import app.notifications.flow.NotificationFlowController
import app.messages.UserMessageController
import app.push.FirebasePushService
import app.push.HmsPushService
import app.usermessages.UserMessagesStore
import br.rastreasul.rastreasul.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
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
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class NotificationJobsTest : OnStubServer() {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** Draws the window as a frame on a device would, so Compose measures what it recomposed. */
    private fun Activity.drawn(): Activity {
        // Three draw passes, each followed by settle(100), let a recomposition that a draw
        // triggers be measured and drawn in turn. The bitmap is kept at least 1x1 because
        // createBitmap rejects a zero width or height.
        repeat(3) {
            val root = window.decorView
            root.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)))
            settle(100)
        }
        return this
    }

    /**
     * Draws first so the semantics reflect the latest composition. Merging folds a clickable row's
     * child texts into that row's node, so a tap on a label finds the clickable node.
     */
    private fun Activity.nodes(): List<SemanticsNode> {
        drawn()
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
        // Picks the first node that shows the text and can be clicked, and throws if there is
        // none.
        nodes().first { text in it.texts() && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
        settle(600)
    }

    /** The app bar's back arrow: the topmost clickable without text. */
    private fun Activity.tapBack() {
        // Toggles are excluded so a checkbox without text is never taken for the arrow. minBy
        // takes the node nearest the top and throws if no node is left.
        nodes().filter { SemanticsActions.OnClick in it.config && it.texts().isEmpty() && SemanticsProperties.ToggleableState !in it.config }
            .minBy { it.boundsInRoot.top }.config[SemanticsActions.OnClick].action!!()
        settle(600)
    }

    private fun Activity.enter(label: String, value: String) {
        // The field's label is among the texts of its merged node, so the label finds the editable
        // node.
        nodes().first { label in it.texts() && SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        settle(300)
    }

    /**
     * The cast fails if the application's component is not an AppGraph.
     */
    private fun graph() = App.get(app).appComponent() as AppGraph

    /**
     * Builds a push whose data key "msg" holds JSON with the text in t, the notification name in
     * nf and a time in tm. The time is in seconds: the base plus minute × 60, so minute 1100 adds
     * 66000. The user id is 101 and the user name is demo.
     */
    private fun push(text: String, name: String, minute: Int) = RemoteMessage.Builder("app@fcm.googleapis.com")
        .addData("msg", """{"t":"$text","nf":"$name","tm":"${1797292800L + minute * 60}","ui":"101","un":"demo"}""").build()

    /**
     * A fresh service instance for each call; tests call onMessageReceived on it directly.
     */
    private fun firebase() = Robolectric.buildService(FirebasePushService::class.java).create().get()

    private fun recyclerRows(activity: Activity): List<View> {
        val list = mutableListOf<View>()
        fun walk(view: View) {
            // Only RecyclerViews that are shown contribute rows. The walk still goes on into them,
            // so nested lists add their rows too.
            if (view is RecyclerView && view.isShown) for (i in 0 until view.childCount) list += view.getChildAt(i)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return list
    }

    @Test
    fun theHistoryListsReceivedMessagesOpensOneAndDeletesTheSelected() {
        val activity = signedIn().get()
        // Two pushes, at minutes 1100 and 1200, both for Truck 02.
        firebase().run { onMessageReceived(push("Truck 02 exceeded 80 km/h", "Speeding", 1100)); onMessageReceived(push("Truck 02 left Depot", "Depot exit", 1200)) }
        settle(1000)
        assertTrue(activity.openTab(3) is NotificationsFragment)
        settleUntil { screenTexts(activity.drawn()).contains("Truck 02 left Depot") }
        assertTrue(screenTexts(activity).toString(), screenTexts(activity.drawn()).containsAll(listOf("Truck 02 exceeded 80 km/h", "Depot exit", "Speeding")))

        // The first row is the later push, as its detail screen shows "Truck 02 left Depot".
        recyclerRows(activity).first().performClick()
        settleUntil { activity.top() is NotificationFragment }
        assertTrue(activity.top() is NotificationFragment)
        assertTrue(screenTexts(activity.drawn()).contains("Truck 02 left Depot"))
        activity.tapBackArrow()

        // Enters selection mode, selects the first row, asks to delete, then confirms in the
        // dialog.
        activity.findViewById<View>(R.id.selectForDeletion)!!.performClick()
        recyclerRows(activity).first().performClick()
        activity.findViewById<View>(R.id.deleteSelected)!!.performClick()
        settle()
        ShadowDialog.getLatestDialog().let { it as androidx.appcompat.app.AlertDialog }.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { !screenTexts(activity.drawn()).contains("Truck 02 left Depot") }
        assertFalse(screenTexts(activity.drawn()).contains("Truck 02 left Depot"))
        // Only the selected message goes; the other push's message remains.
        assertTrue(screenTexts(activity.drawn()).contains("Truck 02 exceeded 80 km/h"))
    }

    @Test
    fun theHistoryShowsTheServersMessagesOnceAcrossSyncsAndPushes() {
        val activity = signedIn().get()
        // The server's last message arrives by push too (minute 1160 UTC is its 980 in the user's zone).
        firebase().onMessageReceived(push("Truck 01 left Depot", "Depot exit", 1160))
        settle(2000)
        activity.openTab(3)
        settleUntil { screenTexts(activity.drawn()).contains("Truck 01 left Depot") }
        activity.openTab(0)
        activity.openTab(3)
        settleUntil { screenTexts(activity.drawn()).contains("Truck 01 left Depot") }
        settle(1000)
        val texts = screenTexts(activity.drawn())
        // Each of the server's messages must appear exactly once after the push, after the tab is
        // left and reopened, and after the syncs that brings.
        listOf("Truck 01 exceeded 80 km/h: 95 km/h", "Van 03 exceeded 70 km/h: 86 km/h", "Truck 01: fuel filling 60 l", "Truck 01 left Depot")
            .forEach { text -> assertEquals(texts.toString(), 1, texts.count { it == text }) }
    }

    @Test
    fun theHistoryFilterShowsOneNotificationsMessagesAndShowAllLiftsIt() {
        val activity = signedIn().get()
        activity.openTab(3)
        settleUntil { screenTexts(activity.drawn()).contains("Truck 01 left Depot") }
        activity.findViewById<View>(R.id.filter)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val names = dialog.listView.adapter
        // The filter dialog lists notification names. Picking "Fuel filling" must leave just that
        // notification's message among rows starting with Truck or Van.
        dialog.listView.performItemClick(null, (0 until names.count).first { names.getItem(it) == "Fuel filling" }, 0)
        settleUntil { !screenTexts(activity.drawn()).contains("Truck 01 left Depot") }
        assertEquals(listOf("Truck 01: fuel filling 60 l"), screenTexts(activity.drawn()).filter { it.startsWith("Truck") || it.startsWith("Van") })
        activity.findViewById<View>(R.id.filter)!!.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        settleUntil { screenTexts(activity.drawn()).contains("Truck 01 left Depot") }
        assertTrue(screenTexts(activity.drawn()).contains("Van 03 exceeded 70 km/h: 86 km/h"))
    }

    @Test
    fun aMessagesDetailMarksItsPlaceOnItsMapRestsAndItsArrowLeadsBack() {
        val activity = signedIn().get()
        activity.openTab(3)
        settleUntil { screenTexts(activity.drawn()).contains("Truck 01: fuel filling 60 l") }
        recyclerRows(activity).first { it.findViewById<TextView>(R.id.textTextView)?.text == "Truck 01: fuel filling 60 l" }.performClick()
        // Reads the detail controller's notificationMapController to reach its map. The lambda
        // yields null until the detail screen and its map exist.
        val map = { ((activity.top() as? NotificationDetailController)?.field("notificationMapController") as BaseMapController?)?.googleMap() }
        val marked = { map()?.markers.orEmpty().any { it.position == LatLng(-29.9246, -51.1777) } }
        settleUntil(marked)
        assertTrue(marked())
        settle()
        // Once the marker is placed, the camera is centred on the message's point.
        assertEquals(LatLng(-29.9246, -51.1777), map()!!.cameraPosition.target)
        // The map loads once: a place the user moves to stays (a reload of the map centres the message again).
        val moved = LatLng(-30.5, -52.0)
        map()!!.moveCamera(CameraUpdateFactory.newLatLng(moved))
        settle(1000)
        // The camera must stay where it was moved. A second load of the map would have put it back
        // on the message.
        assertEquals(moved, map()!!.cameraPosition.target)
        assertFalse(activity.top().view!!.findViewById<View>(R.id.progressBar)!!.isShown)
        activity.tapBackArrow()
        assertTrue(activity.top() === activity.root())
    }

    @Test
    fun theNotificationsTabShowsItsTitleAndUsableControls() {
        val activity = signedIn().get().apply { openTab(3) }
        assertEquals(activity.getString(R.string.notifications), activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.title)
        val create = activity.findViewById<android.widget.ImageView>(R.id.createNotificationTemplate)!!
        // The create button needs both an icon and the create-notification content description.
        assertTrue(create.drawable != null && create.contentDescription == activity.getString(R.string.popup_create_notification))
        assertFalse(activity.findViewById<View>(R.id.selectAll)!!.isShown)
        val select = activity.findViewById<View>(R.id.selectForDeletion)!!
        // The select button's parent must have a background, and select-all only shows once
        // selection mode is on.
        assertTrue((select.parent as View).background != null)
        select.performClick()
        assertTrue(activity.findViewById<View>(R.id.selectAll)!!.isShown)
    }

    @Test
    fun unreadUserMessagesPopUpOnTheRootAndAreReadInTheirList() {
        // Saving two unread messages before sign-in makes them present when the app starts.
        UserMessagesStore(app).save(listOf(
            UserMessage(7, "Maintenance", "Server maintenance tonight", 1797292800L, false),
            UserMessage(8, "New reports", "Fuel report is ready", 1797296400L, false)
        ))
        val activity = signedIn().get()
        // The tab tagged 6 ends its title with "•" while unread messages exist.
        assertTrue(activity.findViewById<ViewGroup>(R.id.tabs)!!.findViewWithTag<TextView>(6).text.endsWith("•"))
        val popup = ShadowDialog.getShownDialogs().map { it as androidx.appcompat.app.AlertDialog }
            .first { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == "Server maintenance tonight" }
        assertTrue(popup.isShowing)
        // The popup's neutral button opens the user-messages list.
        popup.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        settleUntil { activity.top() is UserMessageController }
        settleUntil { screenTexts(activity.drawn()).contains("New reports") }
        assertTrue(screenTexts(activity.drawn()).toString(), screenTexts(activity.drawn()).containsAll(listOf("Maintenance", "Fuel report is ready")))

        activity.tap("Fuel report is ready")
        // Tapping a message opens it alone: its text shows and the other title, "Maintenance",
        // does not.
        assertTrue(screenTexts(activity.drawn()).contains("Fuel report is ready"))
        assertFalse(screenTexts(activity.drawn()).contains("Maintenance"))
        settle(500)
        // The assert expects both messages, 7 and 8, to be stored as read afterwards.
        assertEquals(setOf(7, 8), UserMessagesStore(app).messages.filter { it.isRead == true }.map { it.messageId }.toSet())
    }

    @Test
    fun aSectionHiddenInInfoSectionSettingsIsKeptHidden() {
        val activity = signedIn().get()
        activity.pushController(InfoSectionController())
        settle(1000)
        settleUntil { screenTexts(activity.drawn()).contains(activity.getString(R.string.sensors)) }
        // Finds the sensors row's bounds, then the toggle whose centre lies vertically within that
        // row, so the right switch is flipped.
        val row = activity.nodes().first { activity.getString(R.string.sensors) in it.texts() }.boundsInRoot
        activity.nodes().first { SemanticsProperties.ToggleableState in it.config && it.boundsInRoot.center.y in row.top..row.bottom }
            .config[SemanticsActions.OnClick].action!!()
        settle(600)
        val sections = graph().appPreferences.infoSectionItems
        // Only SENSORS turns invisible in the preferences; every other section stays visible.
        assertFalse(sections.first { it.type == "SENSORS" }.isVisible)
        assertTrue(sections.filter { it.type != "SENSORS" }.all { it.isVisible })
    }

    @Test
    fun aPushShowsANotificationWhoseTapOpensTheNotificationsTab() {
        val launched = signedIn()
        val activity = launched.get()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        firebase().onMessageReceived(push("Van 03 exceeded 70 km/h", "Speeding", 610))
        settleUntil { manager.allNotifications.isNotEmpty() }
        // The HMS message takes the whole JSON body, with the payload under "msg"; its time is
        // minute 980.
        Robolectric.buildService(HmsPushService::class.java).create().get().onMessageReceived(com.huawei.hms.push.RemoteMessage(
            """{"msg":{"t":"Truck 01 left Depot","nf":"Depot exit","tm":"${1797292800L + 980 * 60}","ui":"101","un":"demo"}}"""))
        settleUntil { manager.allNotifications.size > 1 }
        // The last notification is the HMS one. Its title is the user name and its content intent
        // carries the notification name.
        val notification = manager.allNotifications.last()
        assertEquals("demo", notification.extras.getString("android.title"))
        assertEquals("Depot exit", shadowOf(notification.contentIntent).savedIntent.getStringExtra("notification_name"))

        // Delivers the notification's saved intent to the running activity, as a tap on it would,
        // and the root must switch to the notifications tab.
        launched.newIntent(shadowOf(notification.contentIntent).savedIntent)
        settle(1500)
        assertTrue(activity.root().tab() is NotificationsFragment)
        settleUntil { screenTexts(activity.drawn()).contains("Truck 01 left Depot") }
        assertTrue(screenTexts(activity.drawn()).contains("Van 03 exceeded 70 km/h"))
    }

    @Test
    fun eachTypeOfTheCreateFlowSavesItsNotificationToTheServer() {
        val activity = signedIn().get()
        activity.openTab(3)
        // Each round opens the type dialog from the create button, names the notification, picks
        // Truck 01, runs the type's own steps, then saves. The round waits until the flow screen
        // closes before checking the success text.
        fun create(type: Int, name: String, trigger: () -> Unit) {
            activity.findViewById<View>(R.id.createNotificationTemplate)!!.performClick()
            settle()
            // Opening the type dialog must not start any activity.
            assertNull(shadowOf(activity).nextStartedActivity)
            ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.notification_types)!!.children
                .first { it.findViewById<TextView>(R.id.name)!!.text == activity.getString(type) }.findViewById<View>(R.id.notification_type)!!.performClick()
            settleUntil { activity.top() is NotificationFlowController }
            activity.enter(activity.getString(R.string.notification_name), name)
            activity.tap(activity.getString(R.string.select_units))
            settleUntil { "Truck 01" in screenTexts(activity.drawn()) }
            activity.tap("Truck 01")
            // Leaves the unit picker to return to the flow's form.
            activity.tapBack()
            trigger()
            activity.tap(activity.getString(R.string.save_notification))
            settleUntil { activity.top() !is NotificationFlowController }
            assertTrue(screenTexts(activity).contains(activity.getString(R.string.successfully_created)))
        }
        create(R.string.alarm_sos, "Panic") {}
        create(R.string.notification_speed_name, "Fast") { activity.enter(activity.getString(R.string.speed_limit), "90") }
        create(R.string.notification_geofences_name, "Yard") {
            activity.tap(activity.getString(R.string.select_geofences))
            settleUntil { "Depot" in screenTexts(activity.drawn()) }
            activity.tap("Depot")
            activity.tapBack()
        }
        create(R.string.notification_param_in_msg_name, "Ignition") {
            activity.tap(activity.getString(R.string.parameter))
            activity.enter(activity.getString(R.string.enter_parameter_name), "in1")
            activity.tapBack()
        }
        // The server's stored notifications are keyed here by their name field "n".
        val saved = serverResource()["unf"]
            .asJsonArray.map { it.asJsonObject }.associateBy { it["n"].asString }
        // Each name must be saved with its trigger type, in order: alarm, speed, geozone and
        // msg_param.
        assertEquals(listOf("alarm", "speed", "geozone", "msg_param"), listOf("Panic", "Fast", "Yard", "Ignition").map { saved[it]!!["trg"].asJsonObject["t"].asString })
        assertTrue(listOf("Panic", "Fast", "Yard", "Ignition").all { saved[it]!!["un"].toString() == "[201]" })
        assertEquals("90", saved["Fast"]!!["trg"].asJsonObject["p"].asJsonObject["max_speed"].asString)
        // The geofence id is "1" for Depot, the only geofence picked.
        assertEquals("1", saved["Yard"]!!["trg"].asJsonObject["p"].asJsonObject["geozone_ids"].asString)
        assertEquals("in1", saved["Ignition"]!!["trg"].asJsonObject["p"].asJsonObject["param"].asString)
    }
}

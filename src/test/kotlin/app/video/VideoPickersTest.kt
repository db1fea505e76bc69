/*
 * Hosts Host as the root of a Conductor router in a Robolectric activity and pushes dialog
 * controllers on top of it. Each dialog's view is read from the top of the backstack. Host
 * implements the listener interfaces of the camera picker, the stream settings dialog and the tag
 * picker, and records what they report. Each test clicks through a dialog, then checks the
 * recorded result and that the dialog closed, leaving a backstack of one.
 */
package app.video

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import app.camera.Camera
import app.camera.CameraGroup
import app.streaming.StreamSettingsDialog
import app.tags.TagPicker
import app.ui2.Navigator
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The camera picker of the archive screen and the stream settings dialog, on a real router. */
@RunWith(RobolectricTestRunner::class)
class VideoPickersTest {

    /**
     * One listener shared by all three dialogs. chosen, tags and saved keep what was reported, and
     * the view is an empty FrameLayout.
     */
    class Host : Controller(), RadioChoiceDialog.ChoiceListener, StreamSettingsDialog.StreamSettingsListener, TagPicker.Listener {
        val chosen = mutableListOf<Pair<Int, String>>()
        val tags = mutableListOf<String>()
        override fun filterByTag(tag: String) { tags += tag }
        var saved: Pair<Long, UnitStreamsSettings>? = null
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: android.os.Bundle?): View =
            FrameLayout(container.context)
        override fun onOptionSelected(id: Int, name: String) { chosen += id to name }
        override fun saveUnitSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings) { saved = unitId to unitStreamsSettings }
    }

    private val host = Host()
    /**
     * The router is built with the test instance, and idle runs the root transaction, so host is
     * attached before any test starts.
     */
    private val router: Router = Robolectric.buildActivity(Activity::class.java).setup().get().let { activity ->
        val container = FrameLayout(activity)
        activity.setContentView(container)
        Conductor.attachRouter(activity, container, null).also { it.setRoot(RouterTransaction.with(host)); idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Returns the view of the controller on top of the backstack and throws if it has none yet.
     */
    private fun top() = router.backstack.last().controller.view!!

    @Test
    fun cameraPickerListsEnabledCamerasAndReportsOnlyAChangedChoice() {
        // Camera 2 has an empty name and camera 3 is disabled. The picker lists only the enabled
        // ones and shows the unnamed one as "Camera 2".
        val cameras = CameraGroup(listOf(Camera(1, "Front"), Camera(2, ""), Camera(3, "Off", enabled = false)))
        // The same router is passed for both arguments of attachRouters.
        val navigator = Navigator().also { it.attachRouters(router, router) }
        navigator.showCameraPicker(cameras, 1, host)
        idle()
        val group = top().findViewById<RadioGroup>(R.id.radioGroup)!!
        assertEquals(listOf("Front", "Camera 2"), (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text })

        // Confirming the current choice, camera 1, closes the picker without calling
        // onOptionSelected.
        top().findViewById<View>(R.id.confirmButton)!!.performClick()
        idle()
        navigator.showCameraPicker(cameras, 1, host)
        idle()
        // Checks the second radio button, camera 2, before confirming; only this changed choice is
        // reported.
        top().findViewById<RadioGroup>(R.id.radioGroup)!!.let { it.check(it.getChildAt(1).id) }
        top().findViewById<View>(R.id.confirmButton)!!.performClick()
        idle()

        assertEquals(listOf(2 to "Camera 2"), host.chosen)
        assertEquals(1, router.backstackSize)
    }

    @Test
    fun streamSettingsSaveTheCheckedMapAndCamerasKeepingTheFullScreenMapChoice() {
        // Front starts visible with its full-screen map off, and camera 2 starts hidden.
        val settings = UnitStreamsSettings().apply {
            camerasList.add(StreamCamera(1, "Front", true, mapVisibleOnFullScreen = false))
            camerasList.add(StreamCamera(2, "", false))
        }
        router.pushController(RouterTransaction.with(StreamSettingsDialog(201, settings, host)))
        idle()
        // As the asserts show, unchecking child 0 turns isMainMapVisible off and checking child 2
        // makes camera 2 visible.
        val boxes = top().findViewById<LinearLayout>(R.id.checkBoxesLinearLayout)!!
        (boxes.getChildAt(0) as CheckBox).isChecked = false
        (boxes.getChildAt(2) as CheckBox).isChecked = true
        top().findViewById<View>(R.id.saveButton)!!.performClick()
        idle()

        val (unitId, saved) = host.saved!!
        assertEquals(201L, unitId)
        assertEquals(false, saved.isMainMapVisible)
        // Front keeps its false full-screen map choice, while camera 2, built without one, reports
        // null.
        assertEquals(listOf(Triple("Front", true, false), Triple("", true, null)),
            saved.camerasList.map { Triple(it.name, it.isVisible, it.isMapVisibleOnFullScreen) })
        assertEquals(1, router.backstackSize)
    }

    @Test
    fun tagPickerOffersTheFilesTagsAndHandsTheChosenOneToTheFilesList() {
        // MODE_FILES with two tags: "manual" and the SOS notification type.
        router.pushController(RouterTransaction.with(TagPicker(host, TagPicker.Mode.MODE_FILES, null, listOf("manual", NotificationType.SOS.type))))
        idle()
        val rows = (top() as ScrollView).getChildAt(0) as LinearLayout
        // The first row is the all-tags entry, and the SOS type is shown by its alarm name rather
        // than its raw value.
        assertEquals(top().context.getString(R.string.all_tags), (rows.getChildAt(0) as TextView).text.toString())
        assertEquals(listOf("manual", top().context.getString(R.string.notification_alarm_name)), (1..2).map { (rows.getChildAt(it) as TextView).text.toString() })
        // Clicking the "manual" row hands that tag to filterByTag and closes the picker.
        rows.getChildAt(1).performClick()
        idle()
        assertEquals(listOf("manual"), host.tags)
        assertEquals(1, router.backstackSize)
    }
}

/*
 * Drives an OrientationDialog inside a Conductor router on a Robolectric activity. A Host
 * controller is the router's root, and it is also the listener the dialog reports to. After the
 * main looper is idled, the dialog's radio group must start on the orientation passed in. The test
 * then checks a different radio and presses apply. The host must then receive that orientation
 * once, and the dialog must be popped so that only the host remains on the back stack.
 */
package app.dialogs

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioGroup
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrientationDialogTest {

    /**
     * Minimal root controller that records each orientation it is told of; its view is an empty
     * FrameLayout.
     */
    class Host : Controller(), OrientationDialog.OrientationListener {
        val picked = mutableListOf<OrientationDialog.Companion.Orientation>()
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: android.os.Bundle?): View =
            FrameLayout(container.context)
        override fun onOrientationSelected(orientation: OrientationDialog.Companion.Orientation) {
            picked += orientation
        }
    }

    @Test
    fun applyHandsTheCheckedOrientationToTheReportScreenAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val router = Conductor.attachRouter(activity, container, null)
        val host = Host()
        router.setRoot(RouterTransaction.with(host))
        val dialog = OrientationDialog(OrientationDialog.Companion.Orientation.PORTRAIT, host)
        router.pushController(RouterTransaction.with(dialog))
        // Run queued main-thread work so the dialog's view exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val radio = dialog.view!!.findViewById<RadioGroup>(R.id.radioGroup)!!
        assertEquals(R.id.portraitRadioButton, radio.checkedRadioButtonId)
        radio.check(R.id.albumRadioButton)
        dialog.view!!.findViewById<View>(R.id.applyButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(OrientationDialog.Companion.Orientation.LANDSCAPE), host.picked)
        assertEquals(listOf(host), router.backstack.map { it.controller })
    }
}

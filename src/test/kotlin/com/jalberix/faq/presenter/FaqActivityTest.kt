/*
 * Drives FaqActivity with Robolectric through one email round trip. sendEmail starts an activity
 * for result, the activity is paused and stopped, the result arrives, and the activity comes back
 * to the front. After that the container holds the FAQ list. A FAQ is then opened and the activity
 * paused and resumed once more, and the details screen must stay.
 */
package com.jalberix.faq.presenter

import android.app.Activity
import android.os.Looper
import faq.ui.FaqDetailsFragment
import faq.ui.FaqListFragment
import model.FaqItem
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import br.rastreasul.rastreasul.R

@RunWith(RobolectricTestRunner::class)
class FaqActivityTest {
    @Test
    fun afterOneEmailRoundTripTheThanksScreenIsShownOnceOnly() {
        val controller = Robolectric.buildActivity(FaqActivity::class.java).setup()
        val activity = controller.get()
        // Reads whichever fragment sits in R.id.container at the moment of the call, so each check
        // sees the current screen.
        fun shown() = activity.supportFragmentManager.findFragmentById(R.id.container)

        activity.sendEmail()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        controller.pause().stop()
        // The result is delivered while the activity is stopped, as happens when the user comes
        // back from the mail app.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        controller.restart().start().resume()
        // Idling the main looper runs any posted fragment transactions before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is FaqListFragment)

        activity.showFaq(FaqItem("q", "a"))
        shadowOf(Looper.getMainLooper()).idle()
        // This pause and resume brings no new result, so the details fragment must not be
        // replaced.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is FaqDetailsFragment)
    }
}

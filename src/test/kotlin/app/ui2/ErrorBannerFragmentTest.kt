/*
 * Drives ErrorBannerFragment hosted on a Conductor router inside a Robolectric activity, using the
 * paused main looper to advance time. A shown error banner is kept unless a new one is forced, and
 * it hides after 3000 ms. A success banner ignores a second request while one is showing, yet
 * calls that request's hide callback at once. The no-connection banner appears only if the device
 * is still offline ten seconds after it was asked for.
 */
package app.ui2

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.RouterTransaction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ErrorBannerFragmentTest {

    /**
     * Builds an activity whose content is a bare FrameLayout, attaches a router to it and sets the
     * banner as root. Idling the main looper runs the pending transaction, so the banner's view
     * exists before the helpers below read it.
     */
    private fun attachBanner(): Pair<Activity, ErrorBannerFragment> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val router = Conductor.attachRouter(activity, container, null)
        val banner = ErrorBannerFragment()
        router.setRoot(RouterTransaction.with(banner))
        shadowOf(Looper.getMainLooper()).idle()
        return activity to banner
    }

    /**
     * Both helpers assume the banner's view is attached and throw if the view or the id is
     * missing.
     */
    private fun ErrorBannerFragment.text(id: Int) = view!!.findViewById<TextView>(id)!!.text.toString()
    private fun ErrorBannerFragment.visibility(id: Int) = view!!.findViewById<View>(id)!!.visibility

    @Test
    fun errorBannerKeepsTheShownErrorUnlessForcedAndSuccessBannerCallsOnHide() {
        val (_, banner) = attachBanner()
        val looper = shadowOf(Looper.getMainLooper())

        banner.showErrorBanner("first")
        banner.showErrorBanner("second")
        // The second call is dropped because an error is already showing.
        assertEquals("first", banner.text(R.id.errorMessage))
        banner.showErrorBanner("forced", force = true)
        assertEquals("forced", banner.text(R.id.errorMessage))
        assertEquals(View.VISIBLE, banner.visibility(R.id.errorLayout))
        // After 3000 ms of looper time the forced error has timed out and its layout is gone.
        looper.idleFor(Duration.ofMillis(3000))
        assertEquals(View.GONE, banner.visibility(R.id.errorLayout))

        val hidden = mutableListOf<String>()
        banner.showSuccessBanner("saved", R.color.text_critical) { hidden += "saved" }
        // A second success request while "saved" is visible is not shown, and its callback runs
        // straight away, which is why "dropped" is recorded first.
        banner.showSuccessBanner("dropped", R.color.text_critical) { hidden += "dropped" }
        assertEquals(listOf("dropped"), hidden)
        assertEquals("saved", banner.text(R.id.successMessage))
        // After 2000 ms the "saved" banner hides and only then calls its own callback.
        looper.idleFor(Duration.ofMillis(2000))
        assertEquals(listOf("dropped", "saved"), hidden)
        assertEquals(View.GONE, banner.visibility(R.id.errorSuccessLayout))
    }

    @Test
    fun noConnectionBannerShowsOnlyIfStillOfflineTenSecondsLater() {
        val (activity, banner) = attachBanner()
        val looper = shadowOf(Looper.getMainLooper())
        val connectivity = shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

        // The shadow starts with a connected active network, so the ten-second check finds a
        // connection and the banner stays hidden.
        banner.setNoConnectionVisible(true)
        looper.idleFor(Duration.ofMillis(10000))
        assertEquals(View.GONE, banner.visibility(R.id.noConnectionLayout))

        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)
        )
        banner.setNoConnectionVisible(true)
        // At 9000 ms the delay has not yet run. The extra 1000 ms reaches the ten-second mark, and
        // the still-disconnected network lets the banner appear.
        looper.idleFor(Duration.ofMillis(9000))
        assertEquals(View.GONE, banner.visibility(R.id.noConnectionLayout))
        looper.idleFor(Duration.ofMillis(1000))
        assertEquals(View.VISIBLE, banner.visibility(R.id.noConnectionLayout))
        assertEquals(activity.getString(R.string.alert_no_connection), banner.text(R.id.noConnectionMessage))

        // Hiding takes effect at once, without advancing the looper.
        banner.setNoConnectionVisible(false)
        assertEquals(View.GONE, banner.visibility(R.id.noConnectionLayout))
    }
}

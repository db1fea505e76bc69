/*
 * Controller that overlays three banners: an error banner, a success banner and a no-connection
 * banner. The error and success banners hide themselves through Handler timers after 3 s and 2 s.
 * A new show cancels the pending hide, so the timer starts again. The no-connection banner appears
 * only if the device is still offline 10 s after it is requested. Delayed callbacks can outlive
 * the view, so each one checks view before touching the binding.
 */
package app.ui2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.databinding.ErrorBannerBinding
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller

internal class ErrorBannerFragment : Controller() {

    /**
     * The error and success timers each get their own Handler. A Handler is created on first use
     * and bound to the calling thread's looper, so the show methods are meant for the main thread.
     */
    private var hideHandler: Handler? = null
    private var hideSuccessHandler: Handler? = null

    /**
     * Assigned in onCreateView. Reading it earlier throws, which is why every access first checks
     * view.
     */
    private lateinit var binding: ErrorBannerBinding

    private fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = ErrorBannerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView(view: View) {
        ViewUtils.hide(binding.errorLayout)
        // Only the error timer is cancelled here. A pending success timer still fires, skips the
        // hide because view is null, and still calls onHide.
        hideHandler?.removeCallbacksAndMessages(null)
        hideHandler = null
        super.onDestroyView(view)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
    }

    fun hideError() {
        if (view != null) ViewUtils.hide(binding.errorLayout)
        // The timer is cancelled even when there is no view.
        hideHandler?.removeCallbacksAndMessages(null)
    }

    fun showErrorBanner(error: String, color: Int = R.color.text_critical, force: Boolean = false) {
        // While an error is showing, a new one is dropped unless force is set. A forced one
        // replaces the text and restarts the timer: an error at t=0 followed by a forced error at
        // t=2 s hides at t=5 s.
        if (view != null && (binding.errorLayout.visibility != View.VISIBLE || force)) {
            // color is a color resource id, applied as the background tint.
            binding.errorLayout.backgroundTintList = ContextCompat.getColorStateList(
                activity!!.applicationContext, color
            )
            binding.errorMessage.text = error
            ViewUtils.show(binding.errorLayout)
            if (hideHandler == null) hideHandler = Handler()
            else hideHandler?.removeCallbacksAndMessages(null)
            hideHandler?.postDelayed({
                if (view != null) ViewUtils.hide(binding.errorLayout)
            }, 3000L)
        }
    }

    // onHide runs right away when the banner is not shown
    fun showSuccessBanner(error: String, color: Int, onHide: () -> Unit) {
        // Otherwise onHide runs after the 2 s hide, even when the view is gone by then.
        if (view != null && binding.errorSuccessLayout.visibility != View.VISIBLE) {
            binding.successMessage.setBackgroundColor(
                ViewUtils.getColor(activity!!.applicationContext, color)
            )
            binding.successMessage.text = error
            ViewUtils.show(binding.errorSuccessLayout)
            if (hideSuccessHandler == null) hideSuccessHandler = Handler()
            else hideSuccessHandler?.removeCallbacksAndMessages(null)
            hideSuccessHandler?.postDelayed({
                if (view != null) ViewUtils.hide(binding.errorSuccessLayout)
                onHide()
            }, 2000L)
        } else onHide()
    }

    fun setNoConnectionVisible(visible: Boolean) {
        // Each true call posts its own check, and a false call does not cancel checks already
        // posted. An earlier check can therefore still show the banner 10 s later if the device is
        // offline.
        if (visible) {
            // Check the connection again after a delay before showing the banner
            if (view != null) view!!.postDelayed({
                if (view != null) {
                    binding.noConnectionLayout.backgroundTintList = ContextCompat.getColorStateList(
                        activity!!.applicationContext,
                        R.color.text_critical
                    )
                    binding.noConnectionMessage.text = resources!!.getString(R.string.alert_no_connection)
                    // Visible only when still disconnected at check time, so a connection that
                    // came back within the 10 s keeps the banner hidden.
                    ViewUtils.setVisible(!isNetworkConnected(view!!.context), binding.noConnectionLayout)
                }
            }, 10000L)
        } else {
            if (view != null) ViewUtils.setVisible(visible, binding.noConnectionLayout)
        }
    }
}

/*
 * Base MVP controller that ties screens to a MainActivity host. Through that activity it exposes
 * the component, pushes controllers and shows messages. While a view exists, it registers the
 * optional eventListener with the activity's navigationState: it adds it in onViewCreated and
 * removes it in onViewDestroyed. It hides the keyboard shortly after each view is created and
 * calls onShown once an entering change has ended.
 */
package app.ui2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.di.AppComponent
import app.mvp.MvpController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.jalberix.bravaro.presentation.MainActivity
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

abstract class BaseFragment<V : MvpView, P : MvpPresenter<V>> :
    MvpController<V, P> {

    /**
     * Read once at view creation and once at destruction, so an override should return the same
     * object both times for the add and remove to pair up.
     */
    protected open val eventListener: EventListener? = null

    constructor()

    constructor(args: Bundle): super(args)

    /**
     * Computed on first read and then cached. A read before attach throws, and a later read tries
     * again because lazy keeps no failed result.
     */
    val services: AppComponent by lazy {
        if (activity == null)
            throw IllegalStateException("Not attached to Activity")
        (activity as MainActivity).component
    }

    fun showFullScreen(controller: Controller, animated: Boolean = true) {
        if (activity == null)
            throw IllegalStateException("Not attached to Activity")
        (activity as MainActivity).pushController(controller, flag = animated)
    }

    /**
     * Returns an empty string instead of null when the controller has no resources, for example
     * when it is detached.
     */
    fun getStringOrEmpty(resId: Int) = resources?.getString(resId) ?: ""

    fun scheduleHideKeyboard() {
        if (view != null) {
            // Runs 50 ms later on the UI thread. A null activity or a failed cast then throws
            // inside the try, and the error is printed instead of crashing.
            view?.postDelayed({
                try {
                    (activity?.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager).hideSoftInputFromWindow(
                        view?.windowToken,
                        0
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 50)
        }
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // True only when an active network exists and reports connected. No active network gives
        // false.
        return activeNetwork?.isConnected == true
    }

    fun runIfNetworkAvailable(function: () -> Unit) {
        // When the controller is detached or offline, function is skipped without any notice to
        // the caller.
        activity?.let {
            if (isNetworkAvailable(it)) {
                function()
            }
        }
    }


    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        scheduleHideKeyboard()
        eventListener?.let {
            // Registration happens only when the host is MainActivity and its navigationState is
            // non-null. onViewDestroyed applies the same checks.
            if (activity is MainActivity) {
                (activity as MainActivity).navigationState?.addListener(it)
            }
        }
    }

    /** Loads the screen's content again; screens that can reload override it. */
    open fun reload() {}

    /** Run once the screen has been shown (its entering change has ended). */
    open fun onShown() {}

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)
        // Called for push and pop entering changes only, never when this screen leaves.
        if (changeType.isEnter) onShown()
    }

    fun showMessage(message: String) {
        // Does nothing when the host is not MainActivity.
        if (activity is MainActivity)
            (activity as MainActivity).showErrorMessage(message)
    }

    fun showAlert(message: String) {
        (activity as MainActivity).showSuccessMessage(message)
    }

    override fun onViewDestroyed(view: View) {
        super.onViewDestroyed(view)
        eventListener?.let {
            if (activity is MainActivity) {
                (activity as MainActivity).navigationState?.removeListener(it)
            }
        }
    }
}

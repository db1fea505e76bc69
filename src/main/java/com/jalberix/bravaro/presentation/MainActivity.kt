/*
 * Hosts the app's single activity, which attaches two Conductor routers (screen stack in
 * container, loading/error banner in loadingErrorContainer) and hands both to the injected
 * navigation before starting it. Connectivity callbacks, a power broadcast receiver and onResume
 * feed the banner controller and the presenter. Presenter callbacks in turn set the keep-screen-on
 * window flag, night mode and an update dialog. Notification extras and ACTION_VIEW links carrying
 * an authHash arrive through onNewIntent and onResume. Once remote config fetch completes, a Play
 * update check runs, and the registrations made in onCreate are undone in onDestroy.
 */
package com.jalberix.bravaro.presentation

import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.di2.ActivityModule
import app.di2.NavigationModule
import app.feedback.AlertDialogs
import app.mvp.MvpActivity
import app.tracking.BaseMapController
import app.units.UnitsEventHandler
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import app.presentation.root.RootController
import app.ui2.ErrorBannerFragment
import app.ui2.EventDispatcher
import app.ui2.Navigator
import app.ui2.ScreenPresenter
import app.ui2.ScreenView
import app.ui2.ShareHelper
import app.ui2.UpdateDialogPresenter
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.bravaro.App
import com.yandex.mapkit.MapKitFactory
import flags.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : MvpActivity<ScreenView, ScreenPresenter>(), ScreenView {

    /**
     * Both routers are assigned in onCreate; anything that reaches them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var router: Router
    lateinit var LCERouter: Router

    val navigationState = EventDispatcher()

    /**
     * Emptied in every onStop, so entries only last while the activity is started.
     */
    val viewsByTag = mutableMapOf<String, MutableSet<View>>()

    /**
     * Points at the banner actually attached to LCERouter: a new root on a fresh start, or the
     * restored top controller after recreation. It stays null if the restored top is another type,
     * and then every banner helper below does nothing.
     */
    private var loadErrorController: ErrorBannerFragment? = null

    /**
     * Built lazily on first access, so `this` is fully constructed. Each activity instance gets
     * its own graph with a new Navigator and ShareHelper.
     */
    val component by lazy {
        App.get(this).appComponent()
            .activityComponentBuilder()
            .activityModule(ActivityModule(this))
            .navigationModule(NavigationModule(
                Navigator(), ShareHelper(this)))
            .build()
    }

    /**
     * The factory ignores modelClass and always returns the component's UnitsEventHandler. The
     * ViewModelStore keeps that instance across configuration changes, so the component is only
     * asked when none is stored yet.
     */
    val viewModel: UnitsEventHandler by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return component.unitsEventHandler() as T
            }
        }
    }

    /** The units' traces that the maps draw, kept for the activity's life. */
    fun provideUnitsEventHandler(): UnitsEventHandler = viewModel

    /**
     * Kept so showTitle can skip building a second dialog while one is still showing.
     */
    private var updateDialog: AlertDialog? = null

    private var powerReceiver: BroadcastReceiver? = null
    private var networkRequest: NetworkRequest? = null

    /**
     * Together with clearContent this toggles FLAG_KEEP_SCREEN_ON: this one lets the screen turn
     * off, clearContent keeps it on.
     */
    override fun showLoader() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun clearContent() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onBackPressed() {
        // Navigation is told about every back press before any routing decision is made.
        component.navigation().onBack()

        // On API levels above R, a single remaining screen goes straight to the system back
        // handling instead of the router.
        if (router.backstackSize == 1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            super.onBackPressed()
            return
        }

        // When the router cannot pop anything, the default activity back behaviour runs.
        if (router.handleBack()) return
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.run {
            if (hasExtra("notification_name")) {
                val notificationName = extras?.getString("notification_name")
                // Handler() binds to the calling thread's Looper, which is the main thread in
                // onNewIntent. The name is read now and shown 500 ms later.
                val handler = Handler()
                handler.postDelayed({
                    showRootMessage(notificationName)
                }, 500)
            }
        }
        // Runs for every new intent, whether or not it carries a notification extra.
        handleAuthIntent(intent)
    }

    /**
     * Makes the root screen the top of the stack and opens the given notification there.
     */
    private fun showRootMessage(name: String?) {
        val stack = router.backstack
        // If the top is not the tagged root, setRoot replaces the whole stack, so the lookup below
        // finds the new instance. If it already is the top, the existing instance is reused.
        if (stack.last().tag() != "RootController") {
            router.setRoot(
                RouterTransaction.with(RootController()).tag("RootController")
            )
        }
        (router.getControllerWithTag("RootController") as RootController).showPendingNotification(name)
    }

    private fun handleAuthIntent(intent: Intent?) {
        try {
            // Requires a non-null dataString, ACTION_VIEW and "auth" anywhere in the string. For
            // example, a link ending in "auth?authHash=abc" logs in with "abc". Any exception is
            // printed and swallowed.
            if (intent?.dataString != null && intent.action == Intent.ACTION_VIEW && intent.dataString!!.contains("auth")) {
                val authHash = Uri.parse(intent.dataString).getQueryParameter("authHash")

                if (authHash.isNullOrBlank()) return
                // The link is used once: onResume hands the same intent in again.
                intent.data = null
                component.navigation().loginByAuthHash(authHash)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Opens the store page through the market scheme first, and falls back to the https page when
     * no app handles that scheme.
     */
    override fun refreshScreen() {
        try {
            this.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${this.packageName}"))
            )
        } catch (exception: ActivityNotFoundException) {
            this.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${this.packageName}")
                )
            )
        }
    }

    override fun showCounter(type: Int, mapType: Int) {
        // Keep-screen-on mode: 0 depends on ViewUtils.isCharging, 1 keeps the screen on, 2 lets it turn off
        when (type) {
            2 -> showLoader()
            0 -> {
                if (ViewUtils.isCharging(this)) {
                    clearContent()
                } else {
                    showLoader()
                }
            }
            1 -> clearContent()
        }

        // Negative values leave the night mode unchanged
        if (mapType >= 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
                    uiModeManager?.setApplicationNightMode(mapType)
                } else {
                    if (mapType == UiModeManager.MODE_NIGHT_AUTO) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    } else {
                        AppCompatDelegate.setDefaultNightMode(mapType)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun showTitle(counter: Int) {
        // A dialog is built only when none is showing. Its two callbacks call
        // presenter.stopUpdates and presenter.setCounter with the version code that was passed in.
        if (updateDialog == null || !updateDialog!!.isShowing) {
            val body =
                getString(R.string.new_update_message)
            val title =
                getString(R.string.new_update_available_title)

            updateDialog = AlertDialogs.createUpdateDialog(
                this,
                body,
                title,
                {
                    presenter.stopUpdates()
                },
                {
                    presenter.setCounter(counter)
                }
            )

            updateDialog?.show()
        }
    }

    override fun getNavigationModel(): UpdateDialogPresenter {
        return component.updateDialogPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapKit setup waits for FeatureFlags. A missing native library (UnsatisfiedLinkError)
        // marks sync as not ready, an AssertionError is ignored, and any other Error is rethrown;
        // Exceptions are not caught here.
        try {
            FeatureFlags.runWhenSyncReady {
                MapKitFactory.setApiKey("YOUR_MAPKIT_API_KEY")
                MapKitFactory.initialize(this)
            }
        } catch (e: Error) {
            when (e) {
                is UnsatisfiedLinkError -> {
                    FeatureFlags.setSyncReady(false)
                }
                is AssertionError -> {}
                else -> throw e
            }
        }


        setContentView(R.layout.activity_main)

        // Passing savedInstanceState lets Conductor restore the backstack after recreation.
        router = Conductor.attachRouter(this, findViewById<ViewGroup>(R.id.container)!!, savedInstanceState)
        // Restart once without animation when the router already has a root on first launch
        if (router.hasRootController()) {
            // isFirstLaunch is static, so a root present here means the state was restored into a
            // new process. The calls below do not stop onCreate, so the rest of setup still runs
            // on the finishing instance.
            if (isFirstLaunch) {
                intent.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }

                finishAndRemoveTask()
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
        }

        LCERouter = Conductor.attachRouter(
            this,
            findViewById<ViewGroup>(R.id.loadingErrorContainer)!!,
            savedInstanceState
        )

        // Routers must be attached before start() so navigation has somewhere to place its
        // controllers.
        component.navigation().attachRouters(router, LCERouter)
        component.navigation().start()

        if (!LCERouter.hasRootController()) {
            val controller = ErrorBannerFragment().also {
                loadErrorController = it
            }
            LCERouter.setRoot(
                RouterTransaction.with(controller)
            )
        } else {
            val stack = LCERouter.backstack
            if (stack.isNotEmpty()) {
                val lastController = stack.last().controller
                if (lastController is ErrorBannerFragment) {
                    loadErrorController = lastController
                }
            }
        }

        LCERouter.rebindIfNeeded()

        // Transports are OR'd, so either cellular or Wi-Fi networks trigger the callback.
        networkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(networkRequest!!, networkCallback)

        powerReceiver = PowerReceiver()
        // Power connected/disconnected are system broadcasts, so they still reach a receiver
        // registered as not exported.
        ContextCompat.registerReceiver(
            this,
            powerReceiver,
            object : IntentFilter() {
                init {
                    addAction(Intent.ACTION_POWER_CONNECTED)
                    addAction(Intent.ACTION_POWER_DISCONNECTED)
                }
            },
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Later recreations in the same process skip the relaunch check above.
        isFirstLaunch = false
        initRemoteConfig()
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    /**
     * Callbacks arrive on a ConnectivityManager thread, so each hops to Main before touching
     * routers. The banner is only changed while an ErrorBannerFragment is on top of LCERouter.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            GlobalScope.launch(Dispatchers.Main) {
                val stack = LCERouter.backstack
                if (stack.isNotEmpty()) {
                    val lastController = stack.last().controller
                    if (lastController is ErrorBannerFragment) {
                        loadErrorController?.setNoConnectionVisible(false)
                        // Regaining a network hides the notice and also asks the presenter for the
                        // loading screen.
                        presenter.showLoadingScreen()
                    }
                }
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            GlobalScope.launch(Dispatchers.Main) {
                val stack = LCERouter.backstack
                if (stack.isNotEmpty()) {
                    val lastController = stack.last().controller
                    if (lastController is ErrorBannerFragment) {
                        loadErrorController?.setNoConnectionVisible(true)
                    }
                }
            }
        }

        override fun onUnavailable() {
            super.onUnavailable()
            GlobalScope.launch(Dispatchers.Main) {
                val stack = LCERouter.backstack
                if (stack.isNotEmpty()) {
                    val lastController = stack.last().controller
                    if (lastController is ErrorBannerFragment) {
                        loadErrorController?.setNoConnectionVisible(true)
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        viewsByTag.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.unregisterNetworkCallback(networkCallback)
        powerReceiver?.let {
            unregisterReceiver(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resyncs the no-connection notice with the current state, since changes may have happened
        // while callbacks ran unseen by the UI.
        val stack = LCERouter.backstack
        if (stack.isNotEmpty()) {
            val lastController = stack.last().controller
            if (lastController is ErrorBannerFragment) {
                loadErrorController?.setNoConnectionVisible(!isNetworkConnected())
            }
        }
        // Re-checks getIntent(); handleAuthIntent clears its data, so a consumed link is not
        // replayed on the next resume.
        handleAuthIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is routed to the controller instance whose id
        // BaseMapController.currentInstanceId holds.
        router.onRequestPermissionsResult(
            BaseMapController.currentInstanceId,
            requestCode, permissions, grantResults
        )
    }

    /**
     * isSubScreen pushes with a fade; flag is FadeChangeHandler's removesFromViewOnPush, so false
     * leaves the previous screen's view in place underneath. Otherwise the whole stack is
     * replaced.
     */
    fun pushController(controller: Controller, isSubScreen: Boolean = true, flag: Boolean = true) {
        ViewUtils.hideKeyboard(this)
        if (isSubScreen) {
            this.router.pushController(
                RouterTransaction.with(controller).pushChangeHandler(FadeChangeHandler(flag)).popChangeHandler(FadeChangeHandler(false))
            )
        } else {

            this.router.setRoot(
                RouterTransaction.with(controller)
            )
        }
    }

    private fun isNetworkConnected(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // Returns false when there is no active network.
        return activeNetwork?.isConnected == true
    }

    private fun initRemoteConfig() {
        FirebaseRemoteConfig.getInstance().apply {
            setDefaultsAsync(R.xml.remote_config_defaults)
            addOnConfigUpdateListener(RemoteConfigListener())
            // The update check runs once fetch finishes, whether it succeeded or failed. The
            // activity-scoped listener is dropped when the activity stops.
            fetchAndActivate().addOnCompleteListener(this@MainActivity) {
                checkForAppUpdate()
            }
        }
    }

    private fun checkForAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        // Only UPDATE_AVAILABLE reaches the presenter, carrying the version code offered by the
        // store.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                presenter.setTitle(appUpdateInfo.availableVersionCode())
            }
        }
    }

    /**
     * Inner so it can reach presenter. Connecting power calls clearContentView, and disconnecting
     * calls refreshData.
     */
    private inner class PowerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_POWER_CONNECTED -> presenter.clearContentView()
                Intent.ACTION_POWER_DISCONNECTED -> presenter.refreshData()
            }
        }
    }

    private class RemoteConfigListener : ConfigUpdateListener {
        override fun onUpdate(configUpdate: ConfigUpdate) {
            // Activates values pushed by a real-time update so later reads see them.
            FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener { }
        }

        override fun onError(error: FirebaseRemoteConfigException) {

        }
    }

    /**
     * Each banner helper is a no-op while loadErrorController is null.
     */
    fun showErrorMessage(error: String) {
        loadErrorController?.showErrorBanner(error)
    }

    fun showSuccessMessage(message: String) {
        loadErrorController?.showErrorBanner(
            message,
            R.color.background_success,
            true
        )
    }

    /**
     * Both callback variants use showSuccessBanner and differ only in background colour, success
     * or critical.
     */
    fun showSuccessMessageWithCallback(message: String, onHide: () -> Unit) {
        loadErrorController?.showSuccessBanner(
            message,
            R.color.background_success,
            onHide
        )
    }

    fun showCriticalMessage(message: String, onHide: () -> Unit) {
        loadErrorController?.showSuccessBanner(
            message,
            R.color.background_critical,
            onHide
        )
    }

    fun hideLoadError() {
        loadErrorController?.hideError()
    }

    companion object {
        /**
         * Kept in the companion, so it survives activity recreation and resets only with a new
         * process.
         */
        private var isFirstLaunch = true
    }
}

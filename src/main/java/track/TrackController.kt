/*
 * Hosts the track setup flow as a Conductor controller whose view is a Compose tree. onCreateView
 * injects dependencies, gets a TrackSetupViewModel from the activity component through a custom
 * factory, forwards a UnitModel argument as a SetUnit event and renders TrackNavigationGraph. The
 * graph's callbacks push a date-time picker dialog or a track player through Conductor routers.
 * Date-time picker events reach the ViewModel through a listener on the activity's
 * navigationState, which is added in onAttach and removed in onDetach. Back presses are routed
 * into the Compose navigation graph.
 */
package track

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.di.AppComponent
import app.dialogs.DateTimePickerDialog
import app.presentation.root.RootView
import app.ui.theme.AppTheme
import app.trackplayer.TrackPlayerController
import app.ui2.AppModule
import app.ui2.EventListener
import app.ui2.NetworkStateView
import app.model.UnitModel
import app.usecase.AnalyticsPostEvent
import app.usecase.AnalyticsTrackScreen
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.presentation.MainActivity
import javax.inject.Inject
import track.navigation.TrackNavigationGraph
import track.ui.TimeRange
import track.ui.TrackPlayerParametersUiModel
import track.ui.fromUnit

class TrackController(private val argument: Any? = null) : Controller(), NetworkStateView,
    DateTimePickerDialog.DateTimeListener {

    @Inject
    lateinit var analyticsTrackScreen: AnalyticsTrackScreen

    @Inject
    lateinit var analyticsEvents: AnalyticsPostEvent

    /**
     * Nullable because it is assigned only during composition; events that arrive before the first
     * composition are dropped by the safe calls.
     */
    private var viewModel: TrackSetupViewModel? = null

    /**
     * Lazy, so the first read needs the controller to be attached to a MainActivity; otherwise the
     * mainActivity delegate throws.
     */
    val activityComponent: AppComponent by lazy { requireMainActivity().component }
    /**
     * Cached after the first successful read, so it keeps pointing at that activity instance.
     */
    private val mainActivity: MainActivity by lazy {
        (activity as? MainActivity) ?: error("Controller is not attached to activity")
    }

    private val controllerListener = object : EventListener {
        override fun onEvent(controllerEvent: AppModule) {
            // Only date-time picker events are handled and all others are ignored; isFrom picks
            // the bound, for example true gives ChangeFrom with the picked milliseconds.
            if (controllerEvent is DateTimePickerDialog.OnDateTimeChangedEvent) {
                val event = if (controllerEvent.isFrom) {
                    TrackEvent.ChangeFrom(controllerEvent.dateTime)
                } else {
                    TrackEvent.ChangeTo(controllerEvent.dateTime)
                }
                viewModel?.onUiEvent(event)
            }
        }
    }

    /**
     * Blocks a second openTrackPlayer call while a push is in progress; it is cleared again in
     * onCreateView.
     */
    private var isTrackOpening = false

    /**
     * Set during composition, so handleBack works only after the Compose content has been composed
     * once.
     */
    private lateinit var navController: NavHostController

    override fun setNetworkAvailable(available: Boolean) {
        super.setNetworkAvailable(available)
    }

    private fun requireMainActivity(): MainActivity {
        return mainActivity
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        (activity as? MainActivity)?.navigationState?.addListener(controllerListener)
        // Because the flag is true, each attach posts the screen analytics event.
        setOfflineMode(true)
    }

    override fun onDateTimeChanged(isFrom: Boolean, time: Long) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {

        isTrackOpening = false

        // Must run before onAttach, since setOfflineMode there reads the injected
        // analyticsTrackScreen.
        activityComponent.inject(this)

        val composeView = ComposeView(mainActivity)

        // The composition is disposed when the view tree's lifecycle owner is destroyed, not when
        // this controller is detached.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        composeView.setContent {

            // Delegates creation to the DI component so the ViewModel is built with its injected
            // dependencies; the cast is unchecked because create is generic.
            val viewModelFactory = object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return activityComponent.trackSetupViewModel() as T
                }
            }

            // With a null key the instance is bound to the composition's ViewModelStoreOwner, so
            // recompositions get the same instance and the factory is used only on first creation.
            viewModel = viewModel(
                TrackSetupViewModel::class.java,
                key = null,
                factory = viewModelFactory,
            )

            (argument as? UnitModel)?.let {
                // This sits in the composable body, so SetUnit can be sent again whenever this
                // lambda recomposes.
                viewModel?.onUiEvent(TrackEvent.SetUnit(it.fromUnit()))
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = MaterialTheme.colors.background,
                    ),
                contentAlignment = Alignment.Center
            ) {
                AppTheme {
                    // rememberNavController returns the same controller across recompositions, so
                    // reassigning the field keeps the same object.
                    navController = rememberNavController()
                    TrackNavigationGraph(
                        navController = navController,
                        onToggleBottomNavigationBarVisibility = { applyBooleanSetting(it) },
                        openDateTimePicker = { openTrackScreenIfAbsent(it) },
                        openTrackPlayer = { parameters, config ->
                            openTrackPlayer(parameters, config)
                        },
                    )
                }
            }
        }
        return composeView
    }


    private fun openTrackScreenIfAbsent(range: TimeRange) {
        val backstack = router.backstack
        // Pushes only when no DateTimePickerDialog is anywhere on the backstack, so repeated taps
        // cannot stack two pickers.
        if (backstack.firstOrNull { it.controller is DateTimePickerDialog<*> } == null) {
            router.pushController(
                RouterTransaction.with(
                    DateTimePickerDialog(
                        dateTime = range.calendar,
                        isFrom = range.isFrom,
                        minTime = range.min,
                        maxTime = range.max,
                        listener = this
                    )
                )
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true))
            )
        }
    }

    private fun applyBooleanSetting(theme: Boolean) {
        // Does nothing when there is no parent or when the parent is not a RootView.
        parentController?.run {
            (this as? RootView)?.setBottomViewVisible(theme)
        }
    }

    private fun openTrackPlayer(
        trackPlayerParametersUiModel: TrackPlayerParametersUiModel,
        trackCardConfigurationDomain: TrackCardConfigurationDomain,
    ) {
        if (!isTrackOpening) {
            isTrackOpening = true
            // Pushed on the parent's router, so the player is stacked above this whole controller
            // rather than inside it.
            parentController?.router?.pushController(
                RouterTransaction.with(
                    TrackPlayerController(trackPlayerParametersUiModel, trackCardConfigurationDomain)
                )
                    .popChangeHandler(FadeChangeHandler(true))
                    .pushChangeHandler(FadeChangeHandler(false))
            )
            // Cleared in the same call, so the flag only guards against re-entry while
            // pushController runs.
            isTrackOpening = false
        }
    }


    // Back goes up inside the compose graph unless the setup screen is shown; it is always consumed
    override fun handleBack(): Boolean {
        val controller = navController
        val currentDestination = controller.currentDestination

        // The route string must match the setup destination's route in TrackNavigationGraph; if it
        // does not, navigateUp runs on every screen.
        if (currentDestination?.route != "screen_track_setup")
            navController.navigateUp()

        return true
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Sent after super so the ViewModel learns that this controller's view is gone.
        viewModel?.onUiEvent(TrackEvent.Destroy)
    }

    override fun onDetach(view: View) {
        // Removes the listener that onAttach added, so a detached controller stops forwarding
        // picker events.
        super.onDetach(view)

        (activity as? MainActivity)?.navigationState?.removeListener(controllerListener)
    }

    override fun setOfflineMode(offline: Boolean) {
        if (offline) {
            // Only the offline case posts the event, and the empty callback ignores its result.
            analyticsTrackScreen.forPath("path_tracks").execute {}
        }
    }


    internal companion object {
    }
}

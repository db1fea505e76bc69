/*
 * Hosts the track tutorial as a Conductor controller whose view is a Compose screen. Creating the
 * view first injects dependencies through the activity's component, then renders
 * TrackTutorialScreen inside a full-screen box. Skipping, starting work and pressing back each
 * dispatch a marker object to the activity's navigation state and pop this controller from the
 * router. Skipping, starting work and moving to the next page also post analytics events.
 */
package track.promo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.ui.theme.TutorialSection
import app.ui2.AppModule
import app.ui2.NetworkStateView
import app.usecase.AnalyticsPostEvent
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.presentation.MainActivity
import javax.inject.Inject

class TrackTutorialController : Controller(), NetworkStateView {

    @Inject
    lateinit var analyticsPostEvent: AnalyticsPostEvent

    /**
     * Resolved and cached on first use, and throws if no MainActivity is attached at that moment,
     * so it must first be read after attachment, as onCreateView does.
     */
    private val mainActivity by lazy {
        activity as? MainActivity ?: error("Controller is not attached to activity")
    }

    /**
     * Holds the activity's component, which is used here only to inject this controller.
     */
    val presenter by lazy {
        mainActivity.component
    }

    /**
     * Both overrides forward to the NetworkStateView defaults, and the super<NetworkStateView>
     * qualifier selects that interface's implementation.
     */
    override fun setNetworkAvailable(available: Boolean) {
        super<NetworkStateView>.setNetworkAvailable(available)
    }

    override fun setOfflineMode(enabled: Boolean) {
        super<NetworkStateView>.setOfflineMode(enabled)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // Must run before any callback below calls analyticsPostEvent, since reading the lateinit
        // field uninitialized throws.
        presenter.inject(this)
        return ComposeView(mainActivity).apply {
            // Disposes the composition when the view detaches from its window or is released from
            // a pool.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
            setContent {
                Box(
                    // Fill the whole screen
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colors.background)
                ) {
                    TutorialSection {
                        // Skip and next receive a page index as it and report it + 1 as the step,
                        // so index 2 is logged as step "3". Skip and start work dispatch their
                        // navigation event before logging and popping.
                        TrackTutorialScreen(
                            onSkipAll = {
                                mainActivity.navigationState.dispatch(OnSkipAllEvent)
                                analyticsPostEvent(
                                    AnalyticsEvent(
                                        "track_onboarding_skip",
                                        "onboarding_step",
                                        "${it + 1}"
                                    )
                                ).execute()
                                router.popController(this@TrackTutorialController)
                            },
                            onNextPage = {
                                analyticsPostEvent(
                                    AnalyticsEvent(
                                        "track_onboarding_next",
                                        "onboarding_step",
                                        "${it + 1}"
                                    )
                                ).execute()
                            },
                            onStartWork = {
                                mainActivity.navigationState.dispatch(OnStartWorkEvent)
                                analyticsPostEvent(AnalyticsEvent("track_onboarding_start_work")).execute()
                                router.popController(this@TrackTutorialController)
                            }
                        )

                    }
                }
            }
        }
    }

    /**
     * Consumes every back press. It dispatches OnBack, pops this controller and returns true, so
     * the router applies no default back handling.
     */
    override fun handleBack(): Boolean {
        mainActivity.navigationState.dispatch(OnBack)
        router.popController(this)
        return true
    }

    companion object

    /**
     * Singleton marker events sent through navigationState.dispatch, which receivers can match by
     * type.
     */
    data object OnSkipAllEvent : AppModule

    data object OnStartWorkEvent : AppModule

    data object OnBack : AppModule
}

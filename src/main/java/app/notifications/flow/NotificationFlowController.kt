/*
 * Shows the notification flow in a Conductor controller and reports how it ended to the activity's
 * navigation state. The constructor's enabled flag and flow model feed
 * NotificationFlowNavigationGraph inside AppTheme. Leaving by back or by a processing result hides
 * the keyboard, pops this controller and then dispatches an OnNotificationProcessingStatus. The
 * activity is looked up lazily once, so the controller must be attached to a MainActivity when the
 * view is created.
 */
package app.notifications.flow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.notifications.ResultStatus
import app.ui2.AppModule
import com.jalberix.bravaro.presentation.MainActivity
import com.bluelinelabs.conductor.Controller
import geofence.NotificationFlowModel
import app.ui.theme.AppTheme
import app.utils.ViewUtils.hideKeyboard

class NotificationFlowController(
    private val enabled: Boolean? = null,
    private val flowModel: NotificationFlowModel? = null,
) : Controller() {

    /**
     * Resolved on first use and then kept; throws if activity is not a MainActivity at that point.
     */
    private val mainActivity by lazy {
        activity as? MainActivity
            ?: error("Controller is not attached to activity")
    }

    /**
     * Wraps the status in OnNotificationProcessingStatus and dispatches it; back navigation sends
     * the default null.
     */
    private fun dispatchStatus(status: ResultStatus? = null) {
        mainActivity.navigationState.dispatch(OnNotificationProcessingStatus(status))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(mainActivity).apply {
            // If enabled or flowModel is null, neither the strategy nor any content is set, and an
            // empty ComposeView is returned.
            enabled?.let { enabled ->
                flowModel?.let {
                    setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                    setContent {
                        AppTheme {
                            // With enabled true, isEditMode is false and a result status is
                            // forwarded; with enabled false, edit mode is on and null is
                            // dispatched for any result.
                            NotificationFlowNavigationGraph(
                                isEditMode = !enabled,
                                notificationTemplate = it,
                                onNavigateBack = {
                                    hideKeyboard(activity)
                                    router.popCurrentController()
                                    dispatchStatus()
                                },
                                onHideKeyBoard = { hideKeyboard(activity) },
                                onNotificationProcessingStatus = {
                                    hideKeyboard(activity)
                                    router.popCurrentController()
                                    // The status is only passed on while the flow is enabled
                                    dispatchStatus(status = if (enabled) it else null)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * As a data class it compares by its status value, and a null status means the flow ended
     * without a result to report.
     */
    data class OnNotificationProcessingStatus(
        val notificationProcessingStatus: ResultStatus? = null
    ) : AppModule
}

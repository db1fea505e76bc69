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
import d6.d_2
import geofence.NotificationFlowModel
import theme.AppTheme
import app.utils.ViewUtils.hideKeyboard

class NotificationFlowController(
    private val enabled: Boolean? = null,
    private val flowModel: NotificationFlowModel? = null,
) : d_2() {

    /**
     * Resolved on first use and then kept; throws if f4() is not a MainActivity at that point.
     */
    private val mainActivity by lazy {
        f4() as? MainActivity
            ?: error("Controller is not attached to activity")
    }

    /**
     * A null status still dispatches an event, just without a result.
     */
    private fun dispatchStatus(status: ResultStatus? = null) {
        mainActivity.navigationState.dispatch(OnNotificationProcessingStatus(status))
    }

    override fun R4(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(mainActivity).apply {
            // When enabled or flowModel is null, no content is set and an empty ComposeView is
            // returned.
            enabled?.let { enabled ->
                flowModel?.let {
                    setViewCompositionStrategy(ViewCompositionStrategy.c_2.b)
                    setContent {
                        AppTheme {
                            // Closing the params always dispatches a null status, unlike finishing
                            // the flow.
                            NotificationFlowNavigationGraph(
                                enabled = enabled,
                                flowModel = it,
                                onCloseParams = {
                                    hideKeyboard(f4())
                                    v4().O()
                                    dispatchStatus()
                                },
                                onNotificationDenied = { hideKeyboard(f4()) },
                                onFinishFlow = {
                                    hideKeyboard(f4())
                                    v4().O()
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

    data class OnNotificationProcessingStatus(
        val notificationProcessingStatus: ResultStatus? = null
    ) : AppModule
}

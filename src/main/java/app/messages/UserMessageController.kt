/*
 * Shows the user-message screens inside a Conductor controller by hosting Compose content in a
 * ComposeView. onCreateView builds that view on the attached MainActivity and fills it with a
 * full-size Box painted with the Material background. Inside the Box, AppTheme wraps
 * UserMessageNavigationGraph, which gets its own NavController. When the graph calls
 * onNavigateBack, the keyboard is hidden and this controller is popped from the Conductor router,
 * returning to whatever lies below it.
 */
package app.messages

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
import androidx.navigation.compose.rememberNavController
import app.ui.theme.AppTheme
import app.usermessage.UserMessageNavigationGraph
import app.utils.ViewUtils
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity

class UserMessageController : Controller() {

    /**
     * Resolved on each use. It throws IllegalStateException if f4() is not a
     * MainActivity at that moment, so it must not be read before attachment.
     */
    private val activityLazy: MainActivity
        get() = activity as? MainActivity ?: error("Controller is not attached to activity")

    /**
     * Delegates to activityLazy, so every read repeats the cast and may throw while detached.
     */
    private val mainActivity: MainActivity
        get() = activityLazy

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // The activity becomes the view's context, so this must run only while attached.
        return ComposeView(mainActivity).apply {
            // Disposes the composition when the view is detached from the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colors.background),
                    contentAlignment = Alignment.TopStart,

                    ) {
                    // AppTheme wraps only the graph; the Box background above it is read from
                    // whatever MaterialTheme encloses this content.
                    AppTheme {
                        // The NavController is remembered in this composition, which is disposed
                        // on detach, so a recreated view starts a fresh back stack.
                        UserMessageNavigationGraph(
                            navController = rememberNavController(),
                            onNavigateBack = {
                                ViewUtils.hideKeyboard(activity)
                                router.popCurrentController()
                            }
                        )
                    }
                }
            }
        }
    }
}

/*
 * Builds a Compose navigation host with a message list destination and a message details
 * destination, both reading state from one MessagesViewModel. The view model is created through a
 * factory that returns the instance supplied by the hosting activity's component. The list screen
 * also forwards UI events to the view model and receives the caller's back callback, while the
 * details screen only reads state.
 */
package app.usermessage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.jalberix.bravaro.presentation.MainActivity
import app.messages.MessagesViewModel
import app.messages.UserMessageDetailsScreen
import app.messages.UserMessageListScreen

@Composable
fun UserMessageNavigationGraph(
    navController: NavHostController,
    onNavigateBack: () -> Unit
) {
    // The `as` cast throws ClassCastException if this composable is hosted by any context other
    // than MainActivity.
    val context = LocalContext.current as MainActivity
    val appComponent = context.component

    // The view model instance comes from the activity's DI component
    val viewModel: MessagesViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory ignores modelClass and always returns the component's
                // MessagesViewModel, so the cast only holds for MessagesViewModel requests like
                // the one here.
                @Suppress("UNCHECKED_CAST")
                return appComponent.messagesViewModel() as T
            }
        }
    )

    // The list is shown first. Details is reached only through navController from a screen.
    NavHost(navController = navController, startDestination = "screen_user_message_list") {
        composable("screen_user_message_list") {
            val state by viewModel.state.collectAsState()
            UserMessageListScreen(
                navController,
                state,
                viewModel::onUiEvent,
                onNavigateBack
            )
        }
        // Uses the same view model object as the list, so both screens observe one state.
        composable("screen_user_message_details") {
            val state by viewModel.state.collectAsState()
            UserMessageDetailsScreen(navController, state)
        }
    }
}

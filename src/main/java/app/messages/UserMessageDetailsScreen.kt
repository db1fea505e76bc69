/*
 * Draws the detail view of one user message from a UserMessageUiState. A Scaffold shows an app bar
 * titled with the message head, whose back arrow pops the NavController, above a column holding
 * the message itself. The message appears only when its head, time and body and the server time
 * are all present. Otherwise the column stays empty while the bar still shows, with an empty title
 * when no message is set.
 */
package app.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.ui.appbar.AppBar
import app.ui.theme.ThemeColors
import app.util.TimeFormatter
import com.jalberix.bravaro.domain.entities.ServerTime
import androidx.navigation.NavController

@Composable
fun UserMessageDetailsScreen(
    navController: NavController,
    uiState: UserMessageUiState,
) {
    val scaffoldState: ScaffoldState = rememberScaffoldState()

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = uiState.userMessageToRead?.head.orEmpty(),
                navigationIcon = Icons.Filled.ArrowBack,
                onBackClick = { navController.popBackStack() },
            )
        },
        backgroundColor = ThemeColors.current.screenBackground
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val head: String? = uiState.userMessageToRead?.head
            val time: Long? = uiState.userMessageToRead?.time
            val serverTime: ServerTime? = uiState.serverTime
            val body: String? = uiState.userMessageToRead?.body

            // If any of the four values is null, nothing is drawn and no placeholder is shown.
            if (head != null && time != null && serverTime != null && body != null) {
                // Time is multiplied by 1000 before formatting, so a stored 1_700_000_000 reaches
                // the formatter as 1_700_000_000_000, rendered in the server's time zone.
                userMessage(
                    head = head,
                    time = TimeFormatter.formatTime(LocalContext.current, time * 1000, serverTime.timeZone),
                    body = body
                )
            }
        }
    }
}

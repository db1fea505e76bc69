/*
 * Draws the message list from a state it receives and sends every user action back through
 * handleUiEvent instead of changing state itself. When it first enters composition it sends
 * InitEvent once, and when it leaves composition it sends DisposeEvent, so the handler gets a
 * matching start and end. Each row comes from uiState.userMessages. Tapping a row sends
 * ReadUserMessage with that message before navigating to the details route, so the handler has the
 * message before the details screen opens.
 */
package app.messages

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import br.rastreasul.rastreasul.R
import app.ui.appbar.AppBar
import app.ui.theme.ThemeColors
import app.util.TimeFormatter

@Composable
fun UserMessageListScreen(
    navController: NavController,
    uiState: UserMessageUiState,
    handleUiEvent: (UserMessageListEvent) -> Unit,
    onNavigateBack: () -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    // Keyed on Unit, so this runs once per entry into composition, not again when uiState changes
    // and the screen recomposes.
    LaunchedEffect(Unit) {
        handleUiEvent(UserMessageListEvent.InitEvent)
    }
    // Pairs with the effect above: DisposeEvent is sent once, when this composable leaves
    // composition.
    DisposableEffect(Unit) {
        onDispose {
            handleUiEvent(UserMessageListEvent.DisposeEvent)
        }
    }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(R.string.settings_announcements),
                navigationIcon = Icons.Filled.ArrowBack,
                onBackClick = onNavigateBack
            )
        },
        backgroundColor = ThemeColors.current.background,
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues)
        ) {
            LazyColumn {
                // With key set to null, rows are identified by their position, so adding or
                // removing a message moves per-row state to a neighbouring row.
                items(
                    items = uiState.userMessages,
                    key = null,
                    contentType = { null }
                ) { userMessage ->
                    val head = userMessage.head
                    val time = userMessage.time
                    val serverTime = uiState.serverTime
                    val body = userMessage.body
                    val isRead = userMessage.isRead
                    // A message missing any of these fields gives an empty row. Since serverTime
                    // is shared, no row is drawn at all until the state has a serverTime.
                    if (head == null || time == null || serverTime == null || body == null || isRead == null) {
                        return@items
                    }
                    // The message time is multiplied by 1000 before formatting, so 90 becomes
                    // 90000. It is then shown in the server's time zone rather than the device's.
                    UserMessageItem(
                        head = head,
                        time = TimeFormatter.formatTime(
                            LocalContext.current,
                            time * 1000,
                            serverTime.timeZone
                        ),
                        body = body,
                        showDivider = false,
                        isRead = isRead,
                        onClick = {
                            handleUiEvent(
                                UserMessageListEvent.ReadUserMessage(userMessage)
                            )
                            navController.navigate("screen_user_message_details")
                        }
                    )
                }
            }
        }
    }
}

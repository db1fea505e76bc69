/*
 * Shows the stored accounts and a logout button, and turns taps and lifecycle moments into
 * AccountListAction events sent through handleUiEvent. Entering the screen sends ScreenOpened and
 * then ConfirmAction, and leaving it sends ScreenClosed. Keyed effects watch the success,
 * no-accounts and access-denied flags in LoginUiState and forward them to the matching callbacks.
 * Deleting takes two steps: the tapped account is kept in local state, which opens a confirmation
 * dialog, and only confirming sends DeleteAccount.
 */
package app.settings.logout

import android.accounts.Account
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.login.accounts.AccountList
import app.login.accounts.AccountListAction
import app.login.accounts.LoginUiState
import app.selection.dialog.ConfirmDialog
import app.ui.appbar.AppBar
import app.ui.button.AppButton
import app.ui.theme.ThemeColors
import app.ui.theme.defaultPadding
import br.rastreasul.rastreasul.R
import network.runIfConnected

@Composable
fun LogoutScreen(
    navController: NavController,
    uiState: LoginUiState,
    handleUiEvent: (AccountListAction) -> Unit,
    onSaveSubDestination: () -> Unit,
    onLogoutSuccess: () -> Unit,
    onNoAccounts: () -> Unit,
    onShowError: (Int) -> Unit,
    onHideError: () -> Unit,
) {
    val context = LocalContext.current

    val scaffoldState = rememberScaffoldState()
    // Holds the account waiting for delete confirmation; null means no dialog is shown, and
    // remember keeps the value across recompositions.
    val selectedAccount: MutableState<Account?> = remember {
        mutableStateOf(null)
    }

    // Keyed on Unit, so this runs once each time the screen enters composition, always sending
    // these two events in this order.
    LaunchedEffect(Unit) {
        handleUiEvent(AccountListAction.ScreenOpened)
        handleUiEvent(AccountListAction.ConfirmAction)
    }

    // Keyed on the flag, so it reruns only when the value changes; a flag that stays true calls
    // onLogoutSuccess once, not on every recomposition.
    LaunchedEffect(uiState.isLogoutSuccess) {
        if (uiState.isLogoutSuccess) onLogoutSuccess()
    }

    LaunchedEffect(uiState.isNoAccounts) {
        if (uiState.isNoAccounts) onNoAccounts()
    }

    // Passes a string resource id, so the caller chooses how to show the access-denied message.
    LaunchedEffect(uiState.isAccessDenied) {
        if (uiState.isAccessDenied) {
            onShowError(R.string.access_denied)
        }
    }

    // onDispose runs when the screen leaves composition, which pairs ScreenClosed with the
    // ScreenOpened sent on entry.
    DisposableEffect(Unit) {
        onDispose {
            handleUiEvent(AccountListAction.ScreenClosed)
        }
    }

    // The app bar's extra action calls onSaveSubDestination before sending DismissAction.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                uiState.title.orEmpty(),
                navigationIcon = Icons.Filled.ArrowBack,
                onBackClick = {
                    navController.navigateUp()
                },
                actions = {
                    IconButton(onClick = {
                        onSaveSubDestination()
                        handleUiEvent(AccountListAction.DismissAction)
                    }) {
                        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
                    }
                }
            )
        },
        backgroundColor = ThemeColors.colors.background
    ) {
        Column(
            modifier = Modifier.padding(it),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) lets the list fill the height left over, which keeps the logout button
            // below it at the bottom.
            AccountList(
                uiState = uiState,
                modifier = Modifier
                    .padding(top = 60.dp)
                    .weight(1f),
                onLogin = {
                    context.runIfConnected {
                        // The earlier error is cleared before the new login attempt, so an old
                        // message does not stay on screen.
                        onHideError()
                        handleUiEvent(AccountListAction.Login(account = it))
                    }
                },
                onDeleteAccount = {
                    context.runIfConnected {
                        // This only records the account; nothing is deleted until the dialog below
                        // is confirmed.
                        selectedAccount.value = it
                    }
                },
                onHideError = onHideError
            )
            AppButton(
                text = stringResource(id = R.string.logout),
                modifier = Modifier.padding(defaultPadding),
                onClick = {
                    context.runIfConnected {
                        onHideError()
                        handleUiEvent(AccountListAction.Logout(false))
                    }
                }
            )
        }
    }

    // The dialog is shown whenever an account is selected; dismissing it resets the selection to
    // null, which closes it.
    if (selectedAccount.value != null) {
        val text = stringResource(R.string.really_delete_account)
        ConfirmDialog(
            content = text,
            dismissListener = { selectedAccount.value = null },
            confirmListener = {
                selectedAccount.value?.let {
                    handleUiEvent(
                        AccountListAction.DeleteAccount(
                            it,
                            true
                        )
                    )
                }
            }
        )
    }

}

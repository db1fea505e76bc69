/*
 * Renders the account-picking login screen and forwards every user choice to the caller as an
 * AccountListAction through handleUiEvent. Its own state only decides which dialogs are open.
 * Results come back as LoginUiState flags, and keyed effects turn each flag into a navigation or
 * error callback. On entering composition it sends ConfirmAction once, and on leaving it sends
 * RetryAction. Clicks that start a login, refresh or delete run inside context.runIfConnected, and
 * the delete path goes through a confirmation dialog before any action is sent.
 */
package login.ui

import android.accounts.Account
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.login.accounts.AccountList
import app.login.accounts.AccountListAction
import app.login.accounts.LoginUiState
import app.selection.dialog.AuthHashDialog
import app.selection.dialog.ConfirmDialog
import app.selection.dialog.ExpiredDialog
import app.ui.button.AppButton
import app.ui.spacer.VerticalSpacer
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import br.rastreasul.rastreasul.R
import network.runIfConnected

@Composable
fun CommonLoginScreen(
    uiState: LoginUiState,
    handleUiEvent: (AccountListAction) -> Unit,
    onLogoutSuccess: () -> Unit,
    onNoAccounts: () -> Unit,
    onShowError: (Int) -> Unit,
    onHideError: () -> Unit,
) {
    // A non-null value here is what shows the delete confirmation dialog. remember keeps it across
    // recompositions but not across configuration changes.
    var selectedAccount by remember { mutableStateOf<Account?>(null) }
    var showSignInDialog by remember { mutableStateOf(false) }
    var showExpiredDialog by remember { mutableStateOf(false) }

    val context = LocalContext.current

    // The Unit key makes this run once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) {
        handleUiEvent(AccountListAction.ConfirmAction)
    }

    // Efeitos reativos
    LaunchedEffect(uiState.isLogoutSuccess) {
        if (uiState.isLogoutSuccess) onLogoutSuccess()
    }

    LaunchedEffect(uiState.isNoAccounts) {
        if (uiState.isNoAccounts) onNoAccounts()
    }

    LaunchedEffect(uiState.isAccessDenied) {
        if (uiState.isAccessDenied) onShowError(R.string.access_denied)
    }

    // Cleanup
    DisposableEffect(Unit) {
        // onDispose runs when the screen leaves composition, so RetryAction is sent on every exit,
        // including after a successful login or logout navigation.
        onDispose { handleUiEvent(AccountListAction.RetryAction) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = ThemeColors.current.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives this column all the height the button does not use, which pins the
        // button to the bottom of the outer column.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalSpacer(height = 60.dp)
            Image(
                painter = painterResource(id = R.drawable.ic_logo),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(start = 48.dp, end = 48.dp),
                contentDescription = ""
            )
            VerticalSpacer(height = 60.dp)

            AccountList(
                uiState = uiState,
                modifier = Modifier,
                onLogin = { account ->
                    context.runIfConnected {
                        // The error is cleared before the Login action is sent, so a stale message
                        // does not linger while the new attempt runs.
                        onHideError()
                        handleUiEvent(AccountListAction.Login(account))
                    }
                },
                onDeleteAccount = {
                    context.runIfConnected {
                        // The account is not deleted here. Storing it only opens the ConfirmDialog
                        // below.
                        selectedAccount = it
                    }
                },
                onHideError = onHideError
            )
        }

        // A normal click sends RefreshAction, while a long click opens the AuthHash dialog without
        // going through runIfConnected.
        AppButton(
            text = stringResource(R.string.sign_in_another),
            modifier = Modifier
                .padding(Dimens.padding),
            onClick = {
                context.runIfConnected {
                    onHideError()
                    handleUiEvent(AccountListAction.RefreshAction)
                }
            },
            onLongClick = { showSignInDialog = true }
        )
    }

    if (selectedAccount != null) {
        val text = stringResource(R.string.really_delete_account)
        ConfirmDialog(
            content = text,
            dismissListener = { selectedAccount = null },
            confirmListener = {
                selectedAccount?.let {
                    handleUiEvent(AccountListAction.DeleteAccount(it, false))
                }
            }
        )
    }
    if (showSignInDialog) {
        // The entered text goes straight into LoginWithAuthHash. Closing the dialog is left to
        // dismissListener.
        AuthHashDialog(
            title = "Enter AuthHash",
            dismissListener = { showSignInDialog = false },
            confirmListener = {
                handleUiEvent(AccountListAction.LoginWithAuthHash(it))
            }
        )
    }
    if (showExpiredDialog) {
        val text = stringResource(R.string.local_expiried)
        ExpiredDialog(
            content = text,
            dismissListener = { showExpiredDialog = false },
            confirmListener = { onLogoutSuccess() }
        )
    }

}

/*
 * Renders the saved accounts as a scrollable list under a top bar, where each row signs in when
 * tapped and has a trailing delete button. AccountList reads accounts and currentAccount from
 * LoginUiState. It splits each account name on a backslash into a primary and a secondary line and
 * passes that to AccountItem. Neither composable holds state, and every tap goes up through the
 * callbacks, so the caller decides what signing in or deleting does.
 */
package app.login.accounts

import android.accounts.Account
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import br.rastreasul.rastreasul.R
import components.TopBar
import app.ui.spacer.HorizontalSpacer
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import progress.ProgressIndicator

/**
 * Draws one account row. A tap anywhere on the row calls onLogin, and the fixed 40 dp slot at the
 * end holds either the spinner or the delete button, chosen by isCurrent.
 */
@Composable
fun AccountItem(
    username: String,
    isCurrent: Boolean,
    modifier: Modifier = Modifier,
    secondaryText: String? = null,
    onLogin: () -> Unit,
    onDeleteAccount: () -> Unit
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.itemHeight)
                .background(ThemeColors.current.surface)
                .clickable { onLogin() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            HorizontalSpacer(width = Dimens.itemStartSpacing)

            // Weight 1 gives the text column all the width left after the fixed spacers and the 40
            // dp slot, so a long name narrows the text area instead of pushing the button off the
            // row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = username,
                    color = ThemeColors.current.onSurface,
                    fontSize = Dimens.primaryTextSize
                )
                // A null secondaryText leaves a single text line, which AccountList passes
                // whenever the name has no distinct part after the backslash.
                if (secondaryText != null) {
                    Text(
                        text = secondaryText,
                        color = ThemeColors.current.secondary,
                        fontSize = Dimens.secondaryTextSize
                    )
                }
            }

            HorizontalSpacer(width = Dimens.itemSpacing)

            Box(
                modifier = Modifier.size(40.dp),
                contentAlignment = Alignment.Center
            ) {
                // The account being signed in with shows a spinner in place of the delete button
                // until the sign-in ends, so it cannot be deleted from its own row meanwhile.
                if (isCurrent) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = ThemeColors.current.primary,
                        strokeWidth = 2.dp
                    )
                } else {
                    IconButton(onClick = { onDeleteAccount() }) {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = null,
                        )
                    }
                }
            }

            HorizontalSpacer(width = Dimens.itemSpacing)
        }

        ProgressIndicator()
    }
}

/**
 * Builds one row per entry of uiState.accounts, and the callbacks get the whole Account object
 * rather than the split name.
 */
@Composable
fun AccountList(
    uiState: LoginUiState,
    modifier: Modifier = Modifier,
    onLogin: (Account) -> Unit,
    onDeleteAccount: (Account) -> Unit,
    onHideError: () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(ThemeColors.current.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopBar(title = stringResource(R.string.navigation_accounts))

        ProgressIndicator()

        LazyColumn {
            items(uiState.accounts) { account ->
                val (username, domain) = account.name.substringBefore("\\") to account.name.substringAfter("\\")
                // Rows are matched to the current account by name, so with no current account
                // every row shows its delete button. The secondary line appears only when the part
                // after the backslash differs from the part before it. A tap calls onLogin first
                // and then onHideError.
                AccountItem(
                    username = username,
                    isCurrent = account.name == uiState.currentAccount?.name,
                    secondaryText = if (domain != username) domain else null,
                    onLogin = {
                        onLogin(account)
                        onHideError()
                    },
                    onDeleteAccount = {
                        onDeleteAccount(account)
                    }
                )
            }
        }
    }
}

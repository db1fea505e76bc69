package app.login.accounts

import android.accounts.Account

/**
 * What the account chooser shows: the stored accounts and the current one, plus one-shot outcomes
 * (logged out, no accounts left, access denied) that the screen turns into navigation or an error.
 */
data class LoginUiState(
    val accounts: List<Account> = emptyList(),
    val currentAccount: Account? = null,
    /** The account screen's title: the account signed in with, if any. */
    val title: String? = null,
    val isLogoutSuccess: Boolean = false,
    val isNoAccounts: Boolean = false,
    val isAccessDenied: Boolean = false,
)

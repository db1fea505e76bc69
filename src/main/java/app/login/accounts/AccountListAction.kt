/*
 * Lists, as a closed set, the actions the account list screen can send, so a when over them can be
 * exhaustive. The data cases carry the account, auth hash or flag each action needs.
 */
package app.login.accounts

import android.accounts.Account

sealed interface AccountListAction {
    object DismissAction : AccountListAction
    object RetryAction : AccountListAction
    data class DeleteAccount(val account: Account, val logout: Boolean) : AccountListAction
    object ConfirmAction : AccountListAction
    object CancelAction : AccountListAction
    data class Login(val account: Account) : AccountListAction
    object RefreshAction : AccountListAction
    data class LoginWithAuthHash(val authHash: String) : AccountListAction
    data class Logout(val isSilent: Boolean) : AccountListAction
    object ScreenOpened : AccountListAction
    object ScreenClosed : AccountListAction
}

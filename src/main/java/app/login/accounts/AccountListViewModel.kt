package app.login.accounts

import android.accounts.Account
import androidx.lifecycle.ViewModel
import app.error.ApiError
import app.login.SignInUseCase
import app.ui2.Navigator
import auth.AddAccount
import auth.GetAccountList
import auth.GetAccountToken
import auth.Logout
import auth.RemoveAccount
import auth.SetActiveAccount
import com.jalberix.bravaro.domain.entities.AppAccount
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The account chooser of the sign-in and logout screens: lists the stored accounts, signs in with
 * one of them (by its token) or by an auth hash, removes accounts and logs out. A signed-in user
 * goes on to the root screen.
 */
class AccountListViewModel(
    private val getAccountList: GetAccountList,
    private val getAccountToken: GetAccountToken,
    private val removeAccount: RemoveAccount,
    private val logout: Logout,
    private val signIn: SignInUseCase,
    private val navigator: Navigator,
    private val addAccount: AddAccount,
    private val setActiveAccount: SetActiveAccount
) : ViewModel() {

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    private val visibleDialogs = mutableSetOf<AccountListDialog>()
    private var appAccounts: List<AppAccount> = emptyList()

    fun handleUiEvent(action: AccountListAction) {
        when (action) {
            AccountListAction.ConfirmAction, AccountListAction.RefreshAction -> loadAccounts()
            AccountListAction.ScreenOpened -> loadAccounts()
            AccountListAction.ScreenClosed,
            AccountListAction.RetryAction, AccountListAction.DismissAction, AccountListAction.CancelAction ->
                _uiState.update { it.copy(isLogoutSuccess = false, isNoAccounts = false, isAccessDenied = false) }
            is AccountListAction.Login -> login(action.account)
            is AccountListAction.LoginWithAuthHash -> signIn(signIn.setAuthHash(action.authHash)) { name ->
                addAccount.setAccountName(name).execute { it.fold({}, ::setActive) }
            }
            is AccountListAction.DeleteAccount -> deleteAccount(action.account, action.logout)
            is AccountListAction.Logout -> logout(action.isSilent)
        }
    }

    fun setDialogVisible(dialog: AccountListDialog, visible: Boolean) {
        if (visible) visibleDialogs.add(dialog) else visibleDialogs.remove(dialog)
    }

    private fun loadAccounts() {
        getAccountList.setActiveOnly(true).execute { result ->
            result.fold({}, { accounts ->
                appAccounts = accounts
                _uiState.update { state ->
                    state.copy(
                        accounts = accounts.map { Account(it.name, it.type) },
                        isNoAccounts = accounts.isEmpty()
                    )
                }
            })
        }
    }

    private fun login(account: Account) {
        _uiState.update { it.copy(currentAccount = account, title = account.name, isAccessDenied = false) }
        getAccountToken.setAccountName(account.name).execute { result ->
            result.fold({ onSignInFailed(it) }, { token ->
                signIn(signIn.setToken(token)) { appAccounts.firstOrNull { it.name == account.name }?.let(::setActive) }
            })
        }
    }

    /**
     * A signed-in account is kept as the current one ([keep] gets the signed-in user's name) and its
     * row's spinner stops (the settings' account screen keeps this model for the new root).
     */
    private fun signIn(useCase: SignInUseCase, keep: (String) -> Unit) {
        _uiState.update { it.copy(isAccessDenied = false) }
        useCase.execute { result ->
            result.fold({ onSignInFailed(it) }, { keep(it); _uiState.update { s -> s.copy(currentAccount = null) }; navigator.openRoot() })
        }
    }

    private fun setActive(account: AppAccount) = setActiveAccount.setAccount(account).execute()

    private fun onSignInFailed(error: ApiError) {
        _uiState.update { it.copy(currentAccount = null, title = null, isAccessDenied = error == ApiError.AccessDenied) }
    }

    private fun deleteAccount(account: Account, logout: Boolean) {
        if (logout && account.name == _uiState.value.currentAccount?.name) {
            logout(false)
            return
        }
        val appAccount = appAccounts.firstOrNull { it.name == account.name } ?: return
        removeAccount.setAccount(appAccount).execute { result ->
            result.fold({}, { loadAccounts() })
        }
    }

    private fun logout(isSilent: Boolean) {
        logout.setClearAccount(!isSilent).execute { result ->
            result.fold({}, { _uiState.update { it.copy(currentAccount = null, title = null, isLogoutSuccess = true) } })
        }
    }
}

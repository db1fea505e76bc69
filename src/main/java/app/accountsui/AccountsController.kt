/*
 * Shows the stored accounts in a Compose view inside a Conductor controller. Each view creation
 * injects the view model from the activity's component and sends it ConfirmAction. The view then
 * draws uiState and sends the view model a Login or DeleteAccount action for each tap.
 */
package app.accountsui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.login.accounts.AccountList
import app.login.accounts.AccountListAction
import app.login.accounts.AccountListViewModel
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity

/** The stored accounts: tap one to sign in with it, or remove one. */
class AccountsController : Controller() {

    lateinit var accountListViewModel: AccountListViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val activity = activity as MainActivity
        // Injection must come first, since accountListViewModel is lateinit and reading it sooner
        // throws.
        activity.component.inject(this)
        accountListViewModel.handleUiEvent(AccountListAction.ConfirmAction)
        return ComposeView(container.context).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, not when
            // the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Each new uiState value recomposes the list.
                val uiState by accountListViewModel.uiState.collectAsState()
                AccountList(
                    uiState = uiState,
                    onLogin = { accountListViewModel.handleUiEvent(AccountListAction.Login(it)) },
                    onDeleteAccount = { accountListViewModel.handleUiEvent(AccountListAction.DeleteAccount(it, false)) },
                    onHideError = { activity.hideLoadError() }
                )
            }
        }
    }
}

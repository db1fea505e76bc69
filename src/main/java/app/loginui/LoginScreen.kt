/*
 * Shows the account sign-in screen as a Compose view inside a Conductor controller, drawing
 * CommonLoginScreen from the view model's state and sending every UI event back to that view
 * model. Its dependencies are injected from the hosting MainActivity's component each time the
 * view is created. An auth hash given in the arguments is sent once as a LoginWithAuthHash action
 * before the content is built. Logout and no-account outcomes are received but do nothing here.
 */
package app.loginui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import app.login.accounts.AccountListAction
import app.login.accounts.AccountListViewModel
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity
import login.ui.CommonLoginScreen

/**
 * The sign-in screen: the stored accounts to sign in with, and sign-in by an auth hash (the
 * long-press dialog, or the hash handed in by an auth link, which is used at once).
 */
class LoginScreen(args: Bundle) : Controller(args) {

    /**
     * A null hash is stored as null, so getString returns null and onCreateView sends nothing.
     */
    constructor(authHash: String? = null) : this(bundleOf(AUTH_HASH to authHash))

    lateinit var accountListViewModel: AccountListViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val activity = activity as MainActivity
        // Must run before the hash is handled below: accountListViewModel is lateinit, and reading
        // it before injection throws.
        activity.component.inject(this)
        args.getString(AUTH_HASH)?.let {
            // The key is removed from the controller's arguments, so a later onCreateView on this
            // same controller finds no hash and does not sign in twice.
            args.remove(AUTH_HASH)
            accountListViewModel.handleUiEvent(AccountListAction.LoginWithAuthHash(it))
        }
        return ComposeView(container.context).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, not when
            // the view is merely detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Each new state from the view model recomposes CommonLoginScreen with it.
                val uiState by accountListViewModel.uiState.collectAsState()
                CommonLoginScreen(
                    uiState = uiState,
                    handleUiEvent = accountListViewModel::handleUiEvent,
                    onLogoutSuccess = {},
                    onNoAccounts = {},
                    onShowError = { activity.showErrorMessage(activity.getString(it)) },
                    onHideError = { activity.hideLoadError() }
                )
            }
        }
    }

    private companion object {
        const val AUTH_HASH = "authHash"
    }
}

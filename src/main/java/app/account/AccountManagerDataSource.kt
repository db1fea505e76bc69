/*
 * Keeps the app's sign-in accounts in the system AccountManager under an account type equal to the
 * app's package name, so getAccountsByType sees only the app's own accounts. An account carries
 * the server address and the token as user data. A private preferences file records which account
 * name is current. getAccount reads that name and looks it up among the stored accounts, so a
 * stale name yields null rather than an account.
 */
package app.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import com.jalberix.bravaro.data.model.AppAccount

/**
 * AccountLocalDataSource on the system AccountManager: accounts of the app's own type, the server
 * address and token as account data, the current account's name in the app's preferences.
 */
class AccountManagerDataSource(context: Context) : AccountLocalDataSource {

    private val accountManager = AccountManager.get(context)
    private val accountType = context.packageName
    private val prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override suspend fun clear() {
        // Every account of the app's type is removed, then the current-account name.
        getAllAccounts().forEach { accountManager.removeAccountExplicitly(it) }
        prefs.edit().remove(CURRENT_ACCOUNT).apply()
    }

    /**
     * The server address is kept only with a custom server, the token only with token sign-in.
     */
    override suspend fun createAccount(
        name: String,
        sdkUrl: String,
        token: String,
        isTokenEnabled: Boolean,
        isCustomSdkEnabled: Boolean
    ): AppAccount {
        val account = Account(name, accountType)
        val data = Bundle()
        if (isCustomSdkEnabled) data.putString(SDK_URL, sdkUrl)
        if (isTokenEnabled) data.putString(TOKEN, token)
        // addAccountExplicitly returns false when an account of that name already exists.
        if (!accountManager.addAccountExplicitly(account, null, data)) {
            // An account of that name exists already: its data is replaced.
            accountManager.setUserData(account, SDK_URL, data.getString(SDK_URL))
            // Both keys are written from data, so a value this call did not put in data is written
            // as null.
            accountManager.setUserData(account, TOKEN, data.getString(TOKEN))
        }
        // The address and token are read back from the account manager; a missing value becomes an
        // empty string.
        return AppAccount(name, accountType, getServerUrl(account) ?: "", accountManager.getUserData(account, TOKEN) ?: "")
    }

    override suspend fun deleteAccount(account: Account) {
        accountManager.removeAccountExplicitly(account)
        // The current name is cleared only when it names the deleted account.
        if (prefs.getString(CURRENT_ACCOUNT, null) == account.name) prefs.edit().remove(CURRENT_ACCOUNT).apply()
    }

    override suspend fun storeAccount(account: Account) {
        // An account is added only if no stored account has that name, and it carries no address
        // or token.
        if (getAllAccounts().none { it.name == account.name }) accountManager.addAccountExplicitly(account, null, null)
    }

    override suspend fun fetchToken(account: Account): String = accountManager.getUserData(account, TOKEN) ?: ""

    override fun getAccount(): Account? {
        val name = prefs.getString(CURRENT_ACCOUNT, null) ?: return null
        // Null when no name is current or when no stored account has that name.
        return getAllAccounts().firstOrNull { it.name == name }
    }

    override fun getAllAccounts(): List<Account> = accountManager.getAccountsByType(accountType).toList()

    override fun getServerUrl(account: Account): String? = accountManager.getUserData(account, SDK_URL)

    override fun setCurrent(account: Account) {
        prefs.edit().putString(CURRENT_ACCOUNT, account.name).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "accounts"
        const val CURRENT_ACCOUNT = "current_account"
        const val SDK_URL = "sdk_url"
        const val TOKEN = "token"
    }
}

/*
 * Declares the store behind AccountDataRepository: it creates, saves, deletes and lists platform
 * Account values and fetches their tokens and server URLs. It also keeps a current-account slot,
 * read by getAccount and written by setCurrent.
 */
package app.account

import android.accounts.Account
import com.jalberix.bravaro.data.model.AppAccount

interface AccountLocalDataSource {

    suspend fun clear()

    suspend fun createAccount(name: String, sdkUrl: String, token: String, isTokenEnabled: Boolean, isCustomSdkEnabled: Boolean): AppAccount

    suspend fun deleteAccount(account: Account)

    suspend fun storeAccount(account: Account)

    suspend fun fetchToken(account: Account): String

    fun getAccount(): Account?

    fun getAllAccounts(): List<Account>

    fun getServerUrl(account: Account): String?

    fun setCurrent(account: Account)
}

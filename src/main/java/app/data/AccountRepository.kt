/*
 * Declares the account store: synchronous reads of the account list and current account, and
 * suspend calls that load, save, update, remove and clear accounts and request tokens.
 */
package app.data

import app.session.SessionException
import com.jalberix.bravaro.domain.entities.AppAccount

interface AccountRepository {

    fun getAccounts(force: Boolean): List<AppAccount>
    fun getCurrentAccount(): AppAccount?
    suspend fun removeAccount(account: AppAccount)
    suspend fun clearAccounts()

    @Throws(SessionException::class)
    suspend fun requestToken(url: String): String
    suspend fun loadAccount(login: String): AppAccount?
    suspend fun updateAccount(account: AppAccount)
    suspend fun saveAccount(account: AppAccount)
}

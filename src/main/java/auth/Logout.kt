/*
 * Ends the session through preferences; when clearAccount is true (the default), it first removes
 * the current account and then clears all stored accounts.
 */
package auth

import app.data.AccountRepository
import app.data.AppPreferences
import app.result.Either
import app.result.UseCase
import app.result.right
import app.error.ApiError

class Logout(
    private val sessionRepository: AppPreferences,
    private val accountRepository: AccountRepository
) : UseCase<Unit>() {

    private var clearAccount = true

    fun setClearAccount(clearAccount: Boolean): Logout {
        this.clearAccount = clearAccount
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {
        if (clearAccount) {
            // Throws NullPointerException when there is no current account, and clearAccounts then
            // never runs.
            accountRepository.removeAccount(accountRepository.getCurrentAccount()!!)
            accountRepository.clearAccounts()
        }
        // Runs in both modes and passes the getTimeZone value along with the clearAccount flag.
        sessionRepository.setSelectedTheme(sessionRepository.getTimeZone(), clearAccount)
        return right(Unit)
    }
}

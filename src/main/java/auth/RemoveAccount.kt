/*
 * Removes the account set through setAccount from the account repository and returns a right Unit
 * result.
 */
package auth

import app.data.AccountRepository
import app.data.AppPreferences
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppAccount
import app.error.ApiError

class RemoveAccount(
    private val sessionRepository: AppPreferences,
    private val accountRepository: AccountRepository
) : UseCase<Unit>() {

    /**
     * Stays null until setAccount is called, so run then throws NullPointerException from the !!;
     * the account stays on the instance across runs.
     */
    private var account: AppAccount? = null

    fun setAccount(account: AppAccount): RemoveAccount {
        this.account = account
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {
        accountRepository.removeAccount(account!!)
        return right(Unit)
    }
}

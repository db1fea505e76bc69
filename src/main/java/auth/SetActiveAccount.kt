/*
 * Saves the account set through setAccount via the repository and returns right.
 */
package auth

import app.data.AccountRepository
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppAccount
import app.error.ApiError

class SetActiveAccount: UseCase<Unit>() {

    /**
     * This is not a constructor argument: callers must assign it before run, or the lateinit
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var accountRepository: AccountRepository

    private lateinit var account: AppAccount

    fun setAccount(account: AppAccount): SetActiveAccount {
        this.account = account
        return this
    }

    override suspend fun run(): Either<ApiError, Unit> {
        accountRepository.saveAccount(account)
        return right(Unit)
    }
}

/*
 * Returns the repository's current account as a right result; a null current account throws
 * NullPointerException from the !! instead of producing a left.
 */
package auth

import app.data.AccountRepository
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppAccount
import app.error.ApiError

class GetCurrentAccount(
    private val accountRepository: AccountRepository
) :  UseCase<AppAccount>() {

    override suspend fun run(): Either<ApiError, AppAccount> {
        return right(accountRepository.getCurrentAccount()!!)
    }
}

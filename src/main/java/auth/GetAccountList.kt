/*
 * Returns the repository's account list as a right result; the activeOnly flag, true by default,
 * goes straight to getAccounts and stays on the instance between runs.
 */
package auth

import app.data.AccountRepository
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppAccount
import app.error.ApiError

class GetAccountList(
    private val accountRepository: AccountRepository
) :  UseCase<List<AppAccount>>() {

    private var activeOnly = true

    fun setActiveOnly(activeOnly: Boolean): GetAccountList {
        this.activeOnly = activeOnly
        return this
    }

    override suspend fun run(): Either<ApiError, List<AppAccount>> {
        return right(accountRepository.getAccounts(activeOnly))
    }
}

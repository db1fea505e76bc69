package auth

import app.data.AccountRepository
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppAccount
import app.error.ApiError

class AddAccount(
    private val accountRepository: AccountRepository
) : UseCase<AppAccount>() {

    private var accountName: String? = null

    /**
     * A null name fails the run; the name stays on this instance across runs.
     */
    fun setAccountName(name: String?): AddAccount {
        accountName = name
        return this
    }

    override suspend fun run(): Either<ApiError, AppAccount> {
        return right(accountRepository.loadAccount(accountName!!)!!)
    }

}

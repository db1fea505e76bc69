package auth

import app.data.AccountRepository
import app.result.Either
import app.result.UseCase
import app.result.right
import app.error.ApiError

class AddAccount(
    private val accountRepository: AccountRepository
) : UseCase<Boolean>() {

    private var accountName: String? = null

    /**
     * A null name fails the run; the name stays on this instance across runs.
     */
    fun setAccountName(name: String?): AddAccount {
        accountName = name
        return this
    }

    override suspend fun run(): Either<ApiError, Boolean> {
        return right(accountRepository.loadAccount(accountName!!) != null)
    }

}

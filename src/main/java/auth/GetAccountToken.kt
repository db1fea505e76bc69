/*
 * Asks the repository for a token for the account name set beforehand and returns it as a right
 * result.
 */
package auth

import app.data.AccountRepository
import app.result.Either
import app.result.UseCase
import app.result.UseCaseException
import app.result.right
import app.error.ApiError

class GetAccountToken(
    private val accountRepository: AccountRepository
) : UseCase<String>() {

    /**
     * setAccountName must be called before run, or reading this lateinit field throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountName: String

    fun setAccountName(accountName: String): GetAccountToken {
        this.accountName = accountName
        return this
    }

    @Throws(UseCaseException::class)
    override suspend fun run(): Either<ApiError, String> {
        return right(accountRepository.requestToken(accountName))
    }
}

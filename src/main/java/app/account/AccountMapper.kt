package app.account

import android.accounts.Account
import com.jalberix.bravaro.domain.entities.AppAccount

object AccountMapper {

    fun toAccount(account: AppAccount): Account = Account(account.name, account.type)

    /** The server address and token are not kept on the system account; token fills in the token. */
    fun toAppAccount(account: Account, token: String? = null): AppAccount =
        AppAccount(account.name, account.type, "", token ?: "")
}

package app.component

import android.content.Context
import app.account.AccountLocalDataSource
import app.account.AccountManagerDataSource

/**
 * Builds the account store for the activity's component.
 */
class AccountComponent(private val context: Context) {
    fun accountLocalDataSource(): AccountLocalDataSource = AccountManagerDataSource(context)
}

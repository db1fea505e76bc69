/*
 * Bridges the domain AppAccount and the local account store. Each call maps values through
 * AccountMapper and delegates to AccountLocalDataSource. The current-account read and the account
 * list run inside execute, and token requests inside executeSuspend, both from BaseRepository.
 * Token requests also rewrite the global ServerSettings, so later calls use the chosen account's
 * host.
 */
package app.account

import flags.FeatureFlags
import app.config.ServerSettings
import app.data.AccountRepository
import base.BaseRepository
import com.jalberix.bravaro.domain.entities.AppAccount

class AccountDataRepository(private val accountLocal: AccountLocalDataSource) : BaseRepository(), AccountRepository {

    override suspend fun removeAccount(account: AppAccount) {
        accountLocal.deleteAccount(AccountMapper.toAccount(account))
    }

    override suspend fun updateAccount(account: AppAccount) {
        accountLocal.storeAccount(AccountMapper.toAccount(account))
    }

    override suspend fun saveAccount(account: AppAccount) = execute {
        accountLocal.setCurrent(AccountMapper.toAccount(account))
    }

    /**
     * Creates the account from the current ServerSettings values and feature flags, then copies
     * its name, type, sdkUrl and token into the domain AppAccount.
     */
    override suspend fun loadAccount(name: String): AppAccount {
        val account = accountLocal.createAccount(
                name,
                ServerSettings.getSdkUrl(),
                ServerSettings.getToken(),
                FeatureFlags.isTokenLoginEnabled(),
                FeatureFlags.isCustomSdkEnabled()
        )
        return AppAccount(account.name, account.type, account.sdkUrl, account.token)
    }

    override fun getCurrentAccount(): AppAccount {
        return execute {
            AccountMapper.toAppAccount(accountLocal.getAccount()!!, null)
        }
    }

    override suspend fun clearAccounts() {
        accountLocal.clear()
    }

    /**
     * With all false, the current account is dropped by equality; if there is no current account,
     * nothing matches and the full list is returned.
     */
    override fun getAccounts(all: Boolean): List<AppAccount> {
        return execute {
            (if (all) accountLocal.getAllAccounts() else accountLocal.getAllAccounts().let { accounts ->
                val current = accountLocal.getAccount()
                accounts.filterNot { it == current }
            }).map { AccountMapper.toAppAccount(it) }
        }
    }

    override suspend fun requestToken(accountName: String): String {
        return executeSuspend {
            // Picks the first account with a matching name; a missing name fails the non-null
            // assertion before any setting changes.
            val account = accountLocal.getAllAccounts().firstOrNull { it.name == accountName }!!
            val url = accountLocal.getServerUrl(account) ?: ""
            val isQaUrlEnvironment = ServerSettings.getHstApiUrl().contains("hst-api.qa")
            val isDefaultHost = url == "https://hst-api.example"
            val differentEnvironment = url != "https://hst-api.example" && !FeatureFlags.isCustomHostEnabled()
            // Point the server settings at the account's host before fetching its token
            when {
                isQaUrlEnvironment -> ServerSettings.setHstApiUrl(ServerSettings.getHstApiUrl())
                isDefaultHost -> ServerSettings.setHstApiUrl("https://hst-api.example")
                FeatureFlags.isCustomHostEnabled() -> {
                    ServerSettings.setSdkUrl(url)
                    ServerSettings.setHstApiUrl(url)
                    ServerSettings.setGeocodeUrl("$url/gis_geocode")
                }
                // Reaching this branch already means url differs from the default host and custom
                // hosts are off, so it catches every case the earlier branches miss.
                differentEnvironment -> {
                    ServerSettings.setSdkUrl("https://hst-api.example")
                    ServerSettings.setHstApiUrl("https://hst-api.example")
                }
            }
            accountLocal.fetchToken(account)
        }
    }
}

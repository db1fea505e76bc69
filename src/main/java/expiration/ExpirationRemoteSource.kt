package expiration

import com.jalberix.bravaro.data.repository.expiration.ExpirationData

/**
 * Remote source of account expiration data.
 */
interface ExpirationRemoteSource {

    /**
     * Returns expiration data for the account identified by the given login.
     */
    fun fetchExpiration(login: String): ExpirationData

}

package expiration

import app.remote.Result
import com.jalberix.bravaro.data.repository.expiration.ExpirationData

/**
 * The server's account expiration calls.
 */
interface ExpirationApi {

    /** account/get_expiration `{login}`: the account's alert flags, alert start and days left. */
    fun getExpiration(endpoint: String, paramsJson: String): Result<ExpirationData>
}

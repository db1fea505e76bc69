/*
 * Fetches the account's expiration data for a login. The login is put in a JSON object whose
 * string form is sent with the base URL to the expiration API, and unwrapResult turns that Result
 * into the data.
 */
package expiration

import app.remote.BravaroResultMapper
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.repository.expiration.ExpirationData
import network.UrlHelper

/**
 * Account expiration from the server, asked by the account's login.
 */
class ExpirationRepository(
    private val expirationApi: ExpirationApi,
    private val urlHelper: UrlHelper
) : BravaroResultMapper(), ExpirationRemoteSource {

    override fun fetchExpiration(login: String): ExpirationData {
        val params = JsonObject().apply { addProperty("login", login) }
        return unwrapResult(expirationApi.getExpiration(urlHelper.baseUrl(), params.toString()))
    }
}

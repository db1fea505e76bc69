package expiration

import app.bravaro.parse.parseJson
import app.remote.ApiCaller
import app.remote.ErrorParser
import app.remote.RemoteHttpClient
import app.remote.Result
import com.jalberix.bravaro.data.repository.expiration.ExpirationData

/**
 * The server's account expiration calls over the HTTP client.
 */
class ExpirationApiImpl(private val client: RemoteHttpClient) : ApiCaller(), ExpirationApi {

    override fun getExpiration(endpoint: String, paramsJson: String): Result<ExpirationData> = executeSafely {
        val params = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "account/get_expiration")
            addParam("params", paramsJson)
        }
        val response = client.postForm("$endpoint/bravaro/ajax.html", params)
        if (!response.isSuccessful) throwForResponse(response)
        val json = response.body?.parseJson()
        ErrorParser.parseError(json)?.let { return@executeSafely Result(it) }
        val o = json!!.asJsonObject
        // flags: the alert bits; min_days: the day count from which the alert shows; days: days left.
        Result(ExpirationData(o.get("flags")?.asInt ?: 0, o.get("min_days")?.asInt ?: 0, o.get("days")?.asInt ?: 0))
    }
}

package gis

import app.bravaro.parse.parseJson
import app.remote.ApiCaller
import app.remote.ErrorParser
import app.remote.RemoteHttpClient
import app.remote.Result

/**
 * Posts the coordinates to the geocoding service (form fields coords, dist_units and uid,
 * the session id) and reads back the array of address texts.
 */
class GisApiImpl(private val client: RemoteHttpClient) : ApiCaller(), GisApi {

    override fun geocode(endpoint: String, coordsJson: String, distanceUnits: Int?, sid: String): Result<List<String>> =
        executeSafely {
            val params = RemoteHttpClient.QueryParams().apply {
                addParam("coords", coordsJson)
                distanceUnits?.let { addParam("dist_units", it.toString()) }
                addParam("uid", sid)
            }
            val response = client.postForm(endpoint, params)
            if (response.isSuccessful) {
                val json = response.body?.parseJson()
                val error = ErrorParser.parseError(json)
                if (error != null) Result(error) else Result(json?.asJsonArray?.map { it.asString }.orEmpty())
            } else {
                throwForResponse(response)
            }
        }
}

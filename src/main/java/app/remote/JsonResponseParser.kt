/*
 * Template for turning an OkHttp response into a Result. parseResponse reads the body into a
 * JsonElement and hands it to the subclass's parse, which must also accept null when the response
 * has no body.
 */
package app.remote

import app.bravaro.parse.parseJson
import com.google.gson.Gson
import com.google.gson.JsonElement
import okhttp3.Response

abstract class JsonResponseParser<T>(protected val gson: Gson = Gson()) {
    fun parseResponse(response: Response): Result<T> {
        val jsonElement = response.body?.parseJson()

        return parse(jsonElement)
    }

    abstract fun parse(element: JsonElement?): Result<T>
}

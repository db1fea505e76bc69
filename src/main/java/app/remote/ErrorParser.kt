/*
 * Extracts an API error from a JSON response body. A body counts as an error only when it is a
 * JSON object whose "error" field is present and non-zero; its "reason" becomes the message.
 * parseErrorFromResponse reads the body into JSON first and then applies the same rule.
 */
package app.remote

import app.bravaro.parse.mapIfPresent
import app.bravaro.parse.parseJson
import com.google.gson.JsonElement
import com.jalberix.bravaro.remote.model.Error
import okhttp3.Response

object ErrorParser {
    fun parseError(element: JsonElement?): Error? {
        var result: Error? = null

        if (element != null && element.isJsonObject) {
            val jsonObject = element.asJsonObject
            val errorCode = jsonObject.mapIfPresent("error") {
                it.asInt
            }

            // Zero means no error, so {"error":0} yields null, while {"error":7} without "reason"
            // yields Error(7, "").
            if (errorCode != null && errorCode != 0) {
                val errorMessage = jsonObject.mapIfPresent("reason") {
                    it.asString
                } ?: ""

                result = Error(errorCode, errorMessage)
            }
        }

        return result
    }

    fun parseErrorFromResponse(response: Response): Error? {
        // A response without a body passes null on, which yields no error.
        val jsonElement = response.body?.parseJson()

        return parseError(jsonElement)
    }
}

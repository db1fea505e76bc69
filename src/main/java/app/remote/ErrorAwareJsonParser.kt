/*
 * Parses responses that have no payload, giving Result(Unit) unless the JSON holds an error code.
 */
package app.remote

import com.google.gson.Gson
import com.google.gson.JsonElement

class ErrorAwareJsonParser(gson: Gson) : JsonResponseParser<Unit>(gson) {
    override fun parse(element: JsonElement?): Result<Unit> {
        val error = ErrorParser.parseError(element)

        // An error found by ErrorParser wins; everything else, including a null or non-object
        // element, counts as success.
        return if (error != null) Result(error) else Result(Unit)
    }
}

/*
 * Deserializes a user locale response with the injected Gson after checking for an error through
 * ErrorParser. A JSON null body yields an Error result instead.
 */
package app.bravaro.parse

import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.remote.item.UserLocaleResponse
import com.jalberix.bravaro.remote.model.Error

class UserLocaleParser(gson: Gson) : JsonResponseParser<UserLocaleResponse>(gson) {

    override fun parse(j: JsonElement?): Result<UserLocaleResponse> {
        ErrorParser.parseError(j)?.let { return Result(it) }

        val userLocaleResponse: UserLocaleResponse

        when (j!!.isJsonNull) {
            true -> return Result(Error())
            false -> {
                // The anonymous TypeToken gives Gson the target type for reflection.
                userLocaleResponse = gson.fromJson(j, object : TypeToken<UserLocaleResponse>() {}.type)
            }
        }

        return Result(userLocaleResponse)
    }
}

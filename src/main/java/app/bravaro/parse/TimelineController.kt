package app.bravaro.parse

import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.bravaro.remote.model.User

/**
 * core/update_data_flags for users: one user per answer entry `{i, d}` whose data `d` is present.
 */
class TimelineController(gson: Gson) : JsonResponseParser<List<User>>(gson) {
    override fun parse(element: JsonElement?): Result<List<User>> {
        ErrorParser.parseError(element)?.let { return Result(it) }
        val users = element?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { it.asJsonObject.get("d")?.takeIf { d -> d.isJsonObject }?.asJsonObject }
            ?.map { UserParser.parseUser(gson, it) }
        return Result(users ?: emptyList())
    }
}

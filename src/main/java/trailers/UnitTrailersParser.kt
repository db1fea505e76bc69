/*
 * Turns a resource/get_unit_trailers reply into a list of trailers. An error reply becomes a
 * failed result. Otherwise each object in the array becomes one Trailer.
 */
package trailers

import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.bravaro.data.model.item.Trailer

/**
 * resource/get_unit_trailers: the trailers bound to a unit, each `{id, n}`.
 */
class UnitTrailersParser(gson: Gson) : JsonResponseParser<List<Trailer>>(gson) {
    override fun parse(element: JsonElement?): Result<List<Trailer>> {
        ErrorParser.parseError(element)?.let { return Result(it) }
        // A reply that is not an array gives an empty list, entries that are not objects are
        // skipped, and an absent id or n field becomes null in that Trailer.
        val trailers = element?.takeIf { it.isJsonArray }?.asJsonArray
            ?.filter { it.isJsonObject }
            ?.map { it.asJsonObject }
            ?.map { Trailer(it.get("id")?.asLong, it.get("n")?.asString) }
        return Result(trailers ?: emptyList())
    }
}

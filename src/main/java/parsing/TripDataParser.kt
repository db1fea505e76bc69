/*
 * Turns an HTTP response into a Result that holds either the error the server reported or the
 * command templates from the JSON body.
 */
package parsing

import app.bravaro.parse.parseJson
import app.remote.ErrorParser
import app.remote.Result
import com.google.gson.Gson
import com.jalberix.bravaro.remote.commands.CommandTemplate
import okhttp3.Response

object TripDataParser {
    /** core/get_hw_cmds: the array of command templates, or the server's error. */
    fun parseTemplates(response: Response): Result<List<CommandTemplate>> {
        val json = response.body?.parseJson()
        ErrorParser.parseError(json)?.let { return Result(it) }
        val gson = Gson()
        // A body that is missing or is not a JSON array gives an empty list; array elements that
        // are not objects are skipped.
        val templates = json?.takeIf { it.isJsonArray }?.asJsonArray
            ?.filter { it.isJsonObject }
            ?.map { gson.fromJson(it, CommandTemplate::class.java) }
        return Result(templates ?: emptyList())
    }
}

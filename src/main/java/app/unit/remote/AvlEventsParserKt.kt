package app.unit.remote

import app.bravaro.parse.parseJson
import app.remote.ErrorParser
import app.remote.Result
import com.google.gson.Gson
import com.jalberix.bravaro.remote.item.ItemEventsResponse
import okhttp3.Response

/** avl_evts: the server time `tm` and the `events` queued since the last call. */
fun parseAvlEvents(response: Response): Result<ItemEventsResponse> {
    val json = response.body?.parseJson()
    ErrorParser.parseError(json)?.let { return Result(it) }
    return Result(Gson().fromJson(json, ItemEventsResponse::class.java) ?: ItemEventsResponse())
}

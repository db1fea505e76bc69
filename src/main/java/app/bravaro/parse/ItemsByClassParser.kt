/*
 * Groups a JSON array of wrapper objects into lists of Items keyed by CounterType.
 * ReportHost.parseItem parses each wrapper's "d" object, and the wrapper's numeric "i" fills a
 * missing id. The item's cls then picks the bucket; an ErrorParser hit returns the error instead.
 */
package app.bravaro.parse

import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.bravaro.remote.model.Item
import items.CounterType

class ItemsByClassParser(
    gson: Gson,
    private val endpoint: String,
    private val groupId: Long? = null
) : JsonResponseParser<Map<CounterType, List<Item>>>(gson) {

    override fun parse(j: JsonElement?): Result<Map<CounterType, List<Item>>> {
        val error = ErrorParser.parseError(j)
        error?.also {
            return Result(error)
        }

        val map = mutableMapOf<CounterType, MutableList<Item>>()
        j!!.asJsonArray.forEach { j ->
            val itemContainer = j.asJsonObject["d"]
            // A missing or non-numeric "i" becomes null instead of failing the whole response.
            val itemId = try { j.asJsonObject["i"].asLong } catch (e: Exception) { null }
            if (!itemContainer.isJsonNull) {
                val item = ReportHost.parseItem(gson, itemContainer.asJsonObject, endpoint, groupId)
                // The id parsed from the data object wins; the wrapper id is only a fallback.
                if (item.id == null) {
                    item.id = itemId
                }
                // Only the unit-group code goes to AVL_UNIT_GROUP; every other class, unknown ones
                // included, lands in AVL_UNIT.
                when (item.cls) {
                    CounterType.AVL_UNIT.code() -> addToGroup(map, CounterType.AVL_UNIT, item)
                    CounterType.AVL_UNIT_GROUP.code() -> addToGroup(map, CounterType.AVL_UNIT_GROUP, item)
                    else -> addToGroup(map, CounterType.AVL_UNIT, item)
                }
            }
        }

        return Result(map)
    }

    /**
     * Creates a bucket on first use, so the map holds only types that received items, each list in
     * array order.
     */
    private fun addToGroup(map: MutableMap<CounterType, MutableList<Item>>, c: CounterType, i: Item) {
        if (!map.containsKey(c)) {
            map[c] = mutableListOf()
        }
        map[c]!!.add(i)
    }

}

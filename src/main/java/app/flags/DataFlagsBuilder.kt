package app.flags

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object DataFlagsBuilder {

    private const val MODE_ADD = 1
    private const val MODE_REMOVE = 2

    /**
     * The spec of core/update_data_flags: the added units get the added flags, the removed units
     * lose the removed ones. An empty unit list sends no entry; a null flag list counts as no flags.
     */
    fun buildSpec(
        addUnits: List<Long>,
        removeUnits: List<Long>,
        addFlags: List<Long>?,
        removeFlags: List<Long>?
    ): JsonElement = JsonArray().apply {
        if (addUnits.isNotEmpty()) add(entry(addUnits, addFlags, MODE_ADD))
        if (removeUnits.isNotEmpty()) add(entry(removeUnits, removeFlags, MODE_REMOVE))
    }

    private fun entry(units: List<Long>, flags: List<Long>?, mode: Int) = JsonObject().apply {
        addProperty("type", "col")
        add("data", JsonArray().apply { units.forEach { add(it) } })
        addProperty("flags", flags.orEmpty().fold(0L) { acc, flag -> acc or flag })
        addProperty("mode", mode)
        addProperty("max_items", -1)
    }
}

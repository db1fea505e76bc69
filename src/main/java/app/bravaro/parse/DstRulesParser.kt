/*
 * Turns a JSON object into UserDstResponse intervals. The object's keys are numeric timestamps and
 * its values are integer flags. An error found by ErrorParser is returned at once, and JSON null
 * or a non-object body gives an Error result. Only an object with exactly four entries yields
 * intervals; any other size gives a successful empty list.
 */
package app.bravaro.parse

import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.bravaro.remote.item.UserDstResponse
import com.jalberix.bravaro.remote.model.Error

class DstRulesParser(gson: Gson) : JsonResponseParser<List<UserDstResponse>>(gson) {
    override fun parse(j: JsonElement?): Result<List<UserDstResponse>> {
        ErrorParser.parseError(j)?.let { return Result(it) }

        val list = mutableListOf<UserDstResponse>()

        when {
            j!!.isJsonNull -> return Result(Error())
            j.isJsonObject -> {
                val pairs = mutableListOf<Pair<Long, Int>>()
                // Entries are taken in the order the object returns them, which decides which pair
                // is first. A key that is not a whole number makes toLong throw.
                j.asJsonObject.entrySet().forEachIndexed { index, localizedObject ->
                    val timestamp = localizedObject.key.toLong()
                    val dstApply = localizedObject.value.asInt
                    val lup = Pair(timestamp, dstApply)
                    pairs.add(lup)
                }
                if(pairs.size == 4) {
                    when {
                        // Example: keys 100, 300, 200, 400 with flags 0, 1, 1, 0 match here
                        // because 200 < 300, giving the intervals 100–200 and 300–400.
                        pairs[2].first < pairs[1].first && pairs[0].second == 0 && pairs[3].second == 0 -> {
                            list.add(UserDstResponse(pairs[0].first, pairs[2].first))
                            list.add(UserDstResponse(pairs[1].first, pairs[3].first))
                        }

                        // Flags 1, 0, 1, 1 pair the entries in order: the first with the second,
                        // the third with the fourth.
                        pairs[0].second == 1 && pairs[1].second == 0 && pairs[2].second == 1 && pairs[3].second == 1 -> {
                            list.add(UserDstResponse(pairs[0].first, pairs[1].first))
                            list.add(UserDstResponse(pairs[2].first, pairs[3].first))
                        }

                        else -> {
                            // Any other shape keeps only one interval, from the second key to the
                            // third.
                            list.add(UserDstResponse(pairs[1].first, pairs[2].first))
                        }
                    }
                }
            }

            else -> return Result(Error())
        }

        return Result(list)
    }

}

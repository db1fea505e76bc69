/*
 * Gathers group item events into two lists that are read back after collection: item ids from type
 * "d" events and group data from type "u" events. Events of any other type are dropped, and
 * nothing here ever clears the lists.
 */
package app.unit.remote

import com.google.gson.Gson
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.remote.model.ItemEvent

class GroupEventCollector(private val gson: Gson) {

    private val deletedUnitIds = mutableListOf<Long>()
    private val groupDataList = mutableListOf<GroupData>()

    fun getDeletedUnitIds(): List<Long> = deletedUnitIds

    fun getGroupData(): List<GroupData> = groupDataList

    fun collectEvent(event: ItemEvent) {
        when (event.type) {
            "d" -> deletedUnitIds.add(event.itemId)
            "u" -> {
                val data = event.data
                // A "u" event is kept only when its data is an object whose "u" member is an
                // array. Each element is read as a long id, and both string fields are left empty.
                if (data != null && data.isJsonObject && data.asJsonObject.has("u") && data.asJsonObject.get("u").isJsonArray) {
                    groupDataList.add(
                        GroupData(event.itemId, "","",
                            data.asJsonObject.get("u").asJsonArray.map { it.asLong })
                    )
                }
            }
        }
    }
}

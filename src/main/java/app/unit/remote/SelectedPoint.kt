package app.unit.remote

import app.bravaro.parse.getObject
import app.bravaro.parse.readLong
import app.bravaro.parse.readString
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.remote.model.ItemEvent
import com.jalberix.bravaro.remote.model.Position

/**
 * Collects the events of the monitored units: an update ("u", or a new message "m") gives a unit
 * holding only the changed fields (name, unique id, phone, icon, icon rotation, position and message time); a
 * deletion ("d") gives the unit's id.
 */
class SelectedPoint(private val gson: Gson) {
    private val units = LinkedHashMap<Long, UnitData>()
    private val ids = mutableListOf<Long>()

    fun handleEvent(event: ItemEvent, endpoint: String) {
        val data = event.data?.takeIf { it.isJsonObject }?.asJsonObject
        when (event.type) {
            "d" -> ids.add(event.itemId)
            "u", "m" -> if (data != null) update(units.getOrPut(event.itemId) { UnitData(event.itemId) }, data, endpoint)
        }
    }

    private fun update(unit: UnitData, data: JsonObject, endpoint: String) {
        data.readString("nm")?.let { unit.name = it }
        data.readString("uid")?.let { unit.uid = it }
        data.readString("ph")?.let { unit.firstPhoneNumber = it }
        data.readString("uri")?.let { unit.iconUrl = endpoint + it }
        NotificationMapper.toProperty(data.getObject("prp"))?.let { unit.property = it }
        // A message event is the message itself; an update carries it under lmsg.
        val message = data.getObject("lmsg") ?: data.takeIf { it.has("pos") && it.has("t") }
        (data.getObject("pos") ?: message?.getObject("pos"))?.let { pos ->
            val p = gson.fromJson(pos, Position::class.java)
            val time = message?.let { readLong(it, "t") } ?: 0L
            unit.position = PositionData(p.latitude, p.longitude, p.altitude, p.speed, p.course, p.satellitesCount, time, p.flag)
        }
        message?.let { readLong(it, "t") }?.let { unit.messageTime = it }
    }

    fun getUnits(): List<UnitData> = units.values.toList()

    fun getIds(): List<Long>? = ids.takeIf { it.isNotEmpty() }
}

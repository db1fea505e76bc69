package notification2

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Edits the action list ("act") of a notification.
 */
object ActionsHelper {

    /** Adds the action that registers the notification as an event of the unit. */
    fun addRegisterEvent(actions: JsonArray) {
        actions.add(JsonObject().apply {
            addProperty("t", ActionType.REGISTER_EVENT_FOR_UNIT.code())
            add("p", JsonObject())
        })
    }

    /** Removes every register-event action. */
    fun removeRegisterEvent(actions: JsonArray) {
        actions.filter { it.isJsonObject && it.asJsonObject.get("t")?.asString == ActionType.REGISTER_EVENT_FOR_UNIT.code() }
            .forEach { actions.remove(it) }
    }
}

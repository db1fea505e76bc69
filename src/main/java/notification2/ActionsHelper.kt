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

    /**
     * Binds each action to the user: its parameters get the user's id, and an email action is sent
     * to the user's email.
     */
    fun bind(actions: JsonArray, email: String, userId: Long) {
        actions.filter { it.isJsonObject }.map { it.asJsonObject }.forEach { action ->
            val params = action.getAsJsonObject("p") ?: JsonObject().also { action.add("p", it) }
            params.addProperty("user_id", userId)
            if (action.get("t")?.asString == "email" && email.isNotEmpty()) params.addProperty("email_to", email)
        }
    }
}

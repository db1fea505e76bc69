/*
 * Keeps the user messages as one JSON string in a private preferences file. The string is parsed
 * on every read and replaced whole on every save.
 */
package app.usermessages

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.domain.entities.UserMessage

/** UserMessagesLocal in the app's preferences ("user_messages"), as JSON. */
class UserMessagesStore(context: Context) : UserMessagesLocal {

    private val prefs = context.getSharedPreferences("user_messages", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * A missing key, or JSON that parses to null, gives an empty list.
     */
    override val messages: List<UserMessage>
        get() = prefs.getString(KEY, null)?.let { gson.fromJson<List<UserMessage>>(it, TYPE) }.orEmpty()

    override fun save(messages: List<UserMessage>) = prefs.edit().putString(KEY, gson.toJson(messages)).apply()

    private companion object {
        const val KEY = "messages"
        // The TypeToken keeps the element type, so Gson builds UserMessage objects rather than
        // maps.
        val TYPE = object : TypeToken<List<UserMessage>>() {}.type
    }
}

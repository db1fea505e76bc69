package notification2

/**
 * The type ("t") of a notification action.
 */
enum class ActionType(private val code: String) {
    REGISTER_EVENT_FOR_UNIT("event");

    fun code(): String = code
}

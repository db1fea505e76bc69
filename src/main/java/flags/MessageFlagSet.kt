package flags

/**
 * Data flags of a unit that carry its last message: the position and the message parameters.
 */
enum class MessageFlagSet(private val value: Long) {
    MESSAGE_PARAMS(0x400L or 0x100000L);

    fun flag(): Long = value
}

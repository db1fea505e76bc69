package flags

/**
 * Message type flags of messages/load_interval (flags and flagsMask): with equal flags and mask
 * every message type is loaded.
 */
enum class MessageFlags(private val value: Long) {
    ALL_MESSAGES(0x0);

    fun flag(): Long = value
}

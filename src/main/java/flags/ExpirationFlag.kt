package flags

/**
 * Bits of the account expiration flag that the server sends.
 */
enum class ExpirationFlag(val value: Int) {
    // the server asks for the days-left alert
    SHOW_MIN_DAYS_ALERT_MASK(0x1)
}

package app.access

/**
 * Access rights bits of an item that the app checks.
 */
enum class ReportHost(val flag: Long) {
    EXECUTE_COMMANDS(0x1000000L)
}

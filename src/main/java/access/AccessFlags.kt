package access

/**
 * Access right bits of an item, as the server sends them in the user's access level of a unit.
 */
enum class AccessFlags(val value: Long) {
    VIEW(0x1L),
    EDIT_NAME(0x10L),
    EDIT_OTHER(0x80L),
    EDIT_IMAGE(0x100L),
    EXEC_REPORTS(0x8000L)
}

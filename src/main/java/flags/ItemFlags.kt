package flags

/**
 * Data flags of an item in the item searches: base properties, custom properties, icon, and all
 * of them at once.
 */
enum class ItemFlags(private val value: Long) {
    BASE(0x1),
    CUSTOM_PROPERTIES(0x2),
    IMAGE(0x10),
    ALL_FIELDS(0xFFFFFFFFL);

    fun flag(): Long = value
}

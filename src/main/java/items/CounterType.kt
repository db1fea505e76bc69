package items

/**
 * The classes of items on the server: code() is the class id the server gives an item (cls),
 * type() the name used as itemsType in searches.
 */
enum class CounterType(private val classId: Int, private val itemsType: String) {
    USER(1, "user"),
    AVL_UNIT(2, "avl_unit"),
    AVL_RESOURCE(3, "avl_resource"),
    AVL_UNIT_GROUP(17, "avl_unit_group");

    fun code(): Int = classId

    fun type(): String = itemsType
}

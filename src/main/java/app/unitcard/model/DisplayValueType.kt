package app.unitcard.model

/** What a text field of the unit card shows. */
enum class DisplayValueType {
    NONE,
    UNIT_NAME,
    DRIVER_NAMES,
    ADDRESS,
    GEO_FENCES
}

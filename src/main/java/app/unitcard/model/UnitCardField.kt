package app.unitcard.model

/** The text fields of the unit card that the configuration screens set. */
enum class UnitCardField {
    TITLE,
    SUBTITLE,
    BOTTOM_ROW
}

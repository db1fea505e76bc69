package app.unit.info

/** A row of the unit info list: a field's name and its value. */
data class SectionField(val name: String, val value: String)

/**
 * The header of a section that opens and closes; value is the section's fields as one text, one
 * "name: value" line each.
 */
data class ExpandableSection(val title: String, val value: String, val isOpen: Boolean)

package unitedit

/** How the unit editor's last save went. */
enum class SaveStatus {
    SAVED_SUCCESSFULLY,
    ERROR
}

package app.presentation.root

/** What a root-screen badge stands for. */
enum class RootSection {
    CMS_MESSAGES,
    EXPIRATION,
    NOTIFICATIONS,
    REPORTS,
    TRACKS
}

package notifications

/**
 * The tabs of the notifications screen, in the order of their positions.
 */
enum class NotificationTab {
    HISTORY,
    TEMPLATES
}

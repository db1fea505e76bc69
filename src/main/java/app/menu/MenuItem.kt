package app.menu

/**
 * A tab of the root screen's bottom navigation. isVisible comes from the stored navigation menu;
 * isBravaroSpecific tells that the root screen has a tab for the id.
 */
data class MenuItem(
    val id: Int,
    val isVisible: Boolean,
    val isBravaroSpecific: Boolean
) {
    val isHidden: Boolean get() = !isVisible

    companion object {
        /** A link that the monitoring tab (7) opens in the browser instead of its screen. */
        private var link: String? = null

        fun isLinkPending(): Boolean = !link.isNullOrEmpty()

        fun pendingLink(): String = link ?: ""
    }
}

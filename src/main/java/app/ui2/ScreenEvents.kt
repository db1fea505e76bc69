package app.ui2

/**
 * Screen analytics a presenter may take part in: the screen was started, and a named user action.
 * Both do nothing unless the presenter overrides them.
 */
interface ScreenEvents {
    fun onScreenStarted() {}
    fun trackEvent(name: String) {}
}

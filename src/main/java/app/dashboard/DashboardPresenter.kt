package app.dashboard

/**
 * Named by the app's component (AppComponent); no screen of the app uses it.
 */
class DashboardPresenter

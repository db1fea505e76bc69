package app.presentation.root

import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * What the root screen asks of its presenter: tab and sync events, the rate, feedback and message
 * dialogs' answers, and push registration.
 */
interface RootPresenterActions : MvpPresenter<RootView> {
    fun onPeriodicSyncInternal()
    fun onRefresh()
    fun onMessageReadById(messageId: Int)
    fun onUpdatePushes(currentAppName: String, currentAppId: String, currentDevice: String)
    fun onSyncRequested()
    fun onThemeSelected(theme: String)
    fun onFeedbackSent(text: String)
    fun onRateYes()
    fun onRateNo()
    fun onNeverShowRate()
    fun onRateLater()
    fun onResume()
    fun onReportsRead()
    fun onMessageRead(messageId: Int)
    fun onAccountExpirationShown()
    fun checkAppRegistration(currentAppName: String, currentAppId: String, currentDevice: String)
    fun onRegisterPushes(currentAppName: String, currentAppId: String, currentDevice: String)
}

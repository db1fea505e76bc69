/*
 * Joins a presenter bound to TitleView with ScreenEvents and adds a subtitle setter.
 */
package app.dialogs

import app.ui2.ScreenEvents
import app.mvp.MvpPresenter

interface ReportSettingsView : MvpPresenter<TitleView>, ScreenEvents {
    fun showSubtitle(subtitle: String)
}

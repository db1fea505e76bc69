/*
 * An MvpView that can be given an optional title string to show.
 */
package app.dialogs

import app.mvp.MvpView

interface TitleView : MvpView {
    fun showTitle(title: String?)
}

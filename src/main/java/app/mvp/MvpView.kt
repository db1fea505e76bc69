package app.mvp

/**
 * The view contract the screens name as app.mvp.MvpView is Mosby's MvpView.
 */
typealias MvpView = com.hannesdorfmann.mosby3.mvp.MvpView

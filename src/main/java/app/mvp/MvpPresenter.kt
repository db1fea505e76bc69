package app.mvp

/**
 * The presenter contract the screens name as app.mvp.MvpPresenter is Mosby's MvpPresenter.
 */
typealias MvpPresenter<V> = com.hannesdorfmann.mosby3.mvp.MvpPresenter<V>

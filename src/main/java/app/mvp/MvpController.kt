package app.mvp

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Conductor controller bound to a Mosby presenter: the presenter is created once per controller
 * (createPresenter), attached to this view after onCreateView, detached before the view is
 * destroyed and destroyed with the controller. onViewCreated / onViewDestroyed follow the view.
 */
abstract class MvpController<V : MvpView, P : MvpPresenter<V>> : Controller, MvpView {

    lateinit var presenter: P

    constructor() : super()

    constructor(args: Bundle?) : super(args)

    init {
        addLifecycleListener(createPresenterFactory())
    }

    abstract fun createPresenter(): P

    /** The listener that binds the presenter to this controller's lifecycle. */
    open fun createPresenterFactory(): LifecycleListener = PresenterLifecycleListener<V, P>()

    open fun onViewCreated(view: View) {}

    open fun onViewDestroyed(view: View) {}

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        onViewDestroyed(view)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun attachPresenter() {
        if (!::presenter.isInitialized) presenter = createPresenter()
        presenter.attachView(this as V)
    }

    internal fun detachPresenter() {
        if (::presenter.isInitialized) presenter.detachView()
    }

    internal fun destroyPresenter() {
        if (::presenter.isInitialized) presenter.destroy()
    }

    open class PresenterLifecycleListener<V : MvpView, P : MvpPresenter<V>> : LifecycleListener() {

        @Suppress("UNCHECKED_CAST")
        protected fun mvp(controller: Controller) = controller as MvpController<V, P>

        override fun postCreateView(controller: Controller, view: View) {
            mvp(controller).attachPresenter()
            mvp(controller).onViewCreated(view)
        }

        override fun preDestroyView(controller: Controller, view: View) {
            mvp(controller).detachPresenter()
        }

        override fun postDestroy(controller: Controller) {
            mvp(controller).destroyPresenter()
        }
    }
}

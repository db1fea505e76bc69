package app.ui2

import com.bluelinelabs.conductor.Router

/**
 * Moves between the app's screens: MainActivity hands it the main router and the router of the
 * loading/error banner.
 */
class Navigator {

    lateinit var router: Router
        private set
    lateinit var lceRouter: Router
        private set

    fun attachRouters(router: Router, lceRouter: Router) {
        this.router = router
        this.lceRouter = lceRouter
    }
}

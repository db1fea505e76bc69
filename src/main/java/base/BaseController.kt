package base

import android.app.Activity
import android.os.Bundle
import com.bluelinelabs.conductor.Controller

/**
 * Plain (non-MVP) controller base: hostActivity is the activity it is attached to (null when
 * detached), currentController the controller shown on top of the outermost router it lives in,
 * and onBackPressed lets the controller consume back before the router pops it.
 */
abstract class BaseController : Controller {

    constructor() : super()

    constructor(args: Bundle?) : super(args)

    val hostActivity: Activity?
        get() = activity

    fun currentController(): Controller? {
        var outermost: Controller = this
        while (outermost.parentController != null) outermost = outermost.parentController!!
        return outermost.router.backstack.lastOrNull()?.controller
    }

    /** True when back was handled here. */
    open fun onBackPressed(): Boolean = false

    override fun handleBack(): Boolean = onBackPressed() || super.handleBack()
}

package app.ui2

import app.camera.CameraGroup
import app.video.DateTimeDialog
import app.video.DateTimePickerDialog
import app.video.RadioChoiceDialog
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import java.util.Calendar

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
    fun <T> showCameraPicker(cameras: CameraGroup, selected: Int, listener: T) where T : Controller, T : RadioChoiceDialog.ChoiceListener {
        router.pushController(
            RouterTransaction.with(RadioChoiceDialog(selected, cameras, listener))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    fun <T> showTimePicker(day: Calendar, maxTime: Long?, listener: T) where T : Controller, T : DateTimeDialog.DateTimeListener {
        router.pushController(
            RouterTransaction.with(DateTimeDialog(day, maxTime, listener))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    fun <T> showDateRangePicker(dateTime: Calendar, isFrom: Boolean, minTime: Long?, maxTime: Long?, listener: T)
            where T : Controller, T : DateTimePickerDialog.DateTimeListener {
        router.pushController(
            RouterTransaction.with(DateTimePickerDialog(dateTime, isFrom, minTime, maxTime, listener))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }
}

package app.ui2

import whatsnew.WhatsNewItemsProvider
import app.feedback.AlertDialogs
import app.utils.ViewUtils
import app.session.SessionLocal
import app.messages.UserMessageController
import app.presentation.root.RootController
import app.loginui.LoginScreen
import app.camera.CameraGroup
import app.video.DateTimeDialog
import app.video.DateTimePickerDialog
import app.video.RadioChoiceDialog
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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

    /** Geofence creation at a map position: no drawing screen exists, so the geofences screen opens. */
    fun openTrack(unit: app.model.UnitModel?, range: Any?, position: mapobjects.CameraPosition2?, notified: Boolean, create: Boolean, animate: Boolean = true) {
        router.pushController(
            RouterTransaction.with(app.geofences.GeoFencesFragment())
                .pushChangeHandler(FadeChangeHandler(animate))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** The unit's editor: its name, icon and icon rotation. */
    fun openEditor(unit: app.model.UnitModel) {
        router.pushController(
            RouterTransaction.with(app.unitedit.UnitEditController(unit))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** The units map; it shows every unit of the monitoring list, the chosen ones among them. */
    fun showUnitsOnMap(ids: LongArray) {
        router.pushController(
            RouterTransaction.with(app.units4.UnitsMapFragment())
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** The unit store that shareUnits reads the units' positions from. */
    var unitRepository: app.data.UnitRepository? = null

    /** Shares the chosen units' positions ("latitude, longitude", one a line) through the system's share sheet. */
    fun shareUnits(ids: LongArray) {
        val activity = router.activity ?: return
        GlobalScope.launch(Dispatchers.Main) {
            val positions = withContext(Dispatchers.IO) { ids.toList().mapNotNull { unitRepository?.getPosition(it) } }
            ShareHelper(activity).shareLocation(positions.joinToString("\n") { "${it.latitude}, ${it.longitude}" })
        }
    }


    /** The session store: start() opens the root screen when it holds a signed-in session. */
    var sessionLocal: SessionLocal? = null

    /** Sign-in when there is no session, else the root screen. A restored stack is kept. */
    fun start() {
        if (router.hasRootController()) return
        if (sessionLocal?.isLoggedIn == true) openRoot()
        else router.setRoot(RouterTransaction.with(LoginScreen()))
    }

    /** The root screen, after sign-in. */
    fun openRoot() {
        router.setRoot(RouterTransaction.with(RootController()).tag("RootController"))
    }

    /** Back was pressed: the keyboard goes away before the screen changes. */
    fun onBack() {
        ViewUtils.hideKeyboard(router.activity)
    }

    /** Signs in by the hash of an auth link, on the sign-in screen. */
    fun loginByAuthHash(authHash: String) {
        router.setRoot(RouterTransaction.with(LoginScreen(authHash)))
    }

    /** The session is over: back to sign-in. */
    fun exit() {
        sessionLocal?.setLoggedIn(false)
        router.setRoot(RouterTransaction.with(LoginScreen()))
    }

    /** The user messages. */
    fun openMessages() {
        router.pushController(
            RouterTransaction.with(UserMessageController())
                .pushChangeHandler(FadeChangeHandler())
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** What is new in this version, as the app ships it. */
    fun showWhatsNew() {
        val activity = router.activity ?: return
        val items = WhatsNewItemsProvider(activity).getItems() ?: return
        AlertDialogs.showLinkedMessage(activity, items.joinToString("\n"))
    }

    /** A camera's live stream in full screen; the stream list hears back when it closes. */
    fun openStream(streamLink: String?, unitId: Long, channelId: Int, cameraName: String, showMap: Boolean, listener: app.streaming.StreamsFragment) {
        router.pushController(
            RouterTransaction.with(app.streaming.StreamFullScreenFragment(streamLink, unitId, channelId, cameraName, showMap, listener))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** Archive playback of a camera over the loaded timeline. */
    fun showVideoDetails(timeline: com.jalberix.bravaro.domain.entities.VideoTimelineDomain, unitId: Long, channelId: Int, cameraName: String) {
        router.pushController(
            RouterTransaction.with(app.video.UnitVideoFragment(timeline, unitId, channelId, cameraName))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** A unit of the video list: its live streams, archive and files, one tab each. */
    fun navigateToUnit(unitId: Long, unitName: String?, animated: Boolean, unit: app.model.UnitModel) {
        val transaction = RouterTransaction.with(app.video.VideoUnitTabsController(unitId, unitName, unit))
        if (animated) transaction.pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler())
        router.pushController(transaction)
    }

    /** A video file of the files-by-day screen, in the file list (select, save, delete). */
    fun openVideoFile(unit: app.model.UnitModel, file: app.model.VideoFile) {
        router.pushController(
            RouterTransaction.with(app.videofiles2.VideoFilesFragment(unit, listOf(file)))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** The unit card's configuration, opened from the given place. */
    fun openUnitCard(entry: app.presentation.unitcard.UnitCardEntryPoint?) {
        router.pushController(
            RouterTransaction.with(app.presentation.unitcard.UnitCardConfigurationController(entry))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** A dashboard geofence: the units inside it. */
    fun openGeoFence(geoFence: model.GeoFence2, units: List<app.model.UnitModel>) {
        router.pushController(
            RouterTransaction.with(unitlist.UnitListFragment(geoFence, units))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** A unit's screen (map, info, history), opened from a list or the map. */
    fun showUnitMenu(unitId: Long, name: String, animated: Boolean, unit: app.model.UnitModel?) {
        val transaction = RouterTransaction.with(app.units3.UnitController(unitId, name, unit))
        if (animated) transaction.pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler())
        router.pushController(transaction)
    }

    /** The unit's details screen (state, address, sensors, parameters, geofences). */
    fun openUnit(unit: app.model.UnitModel) {
        router.pushController(
            RouterTransaction.with(app.units3.UnitController(unit.id, unit.name, unit))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }


    fun <T> openVisibilityPicker(selectedVisibility: Int, requestCode: Int, listener: T) where T : Controller, T : app.geofence.presenter.VisibilityPickerDialog.Listener {
        router.pushController(
            RouterTransaction.with(app.geofence.presenter.VisibilityPickerDialog(selectedVisibility, requestCode, listener))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    fun openNotificationFlow(model: geofence.NotificationFlowModel) {
        router.pushController(
            RouterTransaction.with(app.notifications.flow.NotificationFlowController(true, model))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }


    fun openFile(filePath: String) {
        router.pushController(
            RouterTransaction.with(app.dialogs.PdfViewFragment(filePath))
                .pushChangeHandler(FadeChangeHandler())
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** The track setup screen, with the unit preselected when one is given. */
    fun openTrack(unit: app.model.UnitModel?) {
        router.pushController(
            RouterTransaction.with(track.TrackController(unit))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** A new report for the given units. */
    fun openReport(ids: List<Long>) {
        router.pushController(
            RouterTransaction.with(app.dialogs.ReportFragment(ids))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** The dashboard's geofences, each with the units inside it. */
    fun openGeoFences(zones: List<Pair<model.GeoFence2, List<app.model.UnitModel>>>) {
        router.pushController(
            RouterTransaction.with(app.dashboard.geofences.GeoFenceListFragment(zones))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** The dashboard's units in one state. */
    fun openUnitsByStatus(status: status.UnitStatus, units: List<app.model.UnitModel>) {
        router.pushController(
            RouterTransaction.with(dashboard.UnitListFragment(status, units))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** The stream settings of a unit's live streams; the listener saves what the user checks. */
    fun <T> showStreamSettings(unitId: Long, settings: com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings, listener: T)
            where T : Controller, T : app.streaming.StreamSettingsDialog.StreamSettingsListener {
        router.pushController(
            RouterTransaction.with(app.streaming.StreamSettingsDialog(unitId, settings, listener))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** A unit's video files by day, opened from a file's streams. */
    fun openVideoFiles(videoFilesModel: app.model.VideoFilesModel, unit: app.model.UnitModel, active: Boolean, selectedIndex: Int, restored: Boolean) {
        router.pushController(
            RouterTransaction.with(app.videofiles.VideoFilesFragment(unit))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** The work list screens: which units the monitoring list holds, and how it is made. */
    fun openContentVisibility() {
        router.pushController(
            RouterTransaction.with(app.visibility.VisibilityView())
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }
}

/*
 * Checks TrackSetupViewModel under Robolectric with every collaborator faked through
 * java.lang.reflect.Proxy. Each fake answers by method name from this class's fields: saved
 * round-trips the track settings between setter and getter, messagesCount decides how many points
 * a track load reports, and events records the analytics arguments. Tests start a view model with
 * started(), which sends SetUnit then Resume and waits for the loaded range, then send further
 * TrackEvents and read the current value of uiStateFlow.
 */
package track

import android.app.Application
import android.os.Looper
import app.data.AnalyticsTracker
import app.data.AppPreferences
import app.data.ReportRepository
import app.data.TrackRepository
import app.data.UnitRepository
import app.event.EventPublisher
import app.session.SessionLocal
import app.tracks.usecase.ReportTracksLoader
import app.tracks.usecase.TracksInfoLoader
import app.usecase.AnalyticsPostEvent
import app.usecase.GetAllUnits
import app.usecase.GetServerTimeUseCase
import app.usecase.GetUnitUseCase
import app.usecase.IsLocalVersionLowerThan2204
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import java.lang.reflect.Proxy
import java.util.SimpleTimeZone
import model.IntervalType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import track.ui.TrackEventType
import track.ui.TrackLoadStatus
import track.ui.UnitUiModel

@RunWith(RobolectricTestRunner::class)
class TrackSetupViewModelTest {

    // 2026-12-15 12:00:00 UTC
    private val now = ServerTime(1_797_336_000L, SimpleTimeZone(0, "UTC"))
    /**
     * Midnight UTC of now's day in milliseconds: now is 1,797,336,000 s, which is 43,200 s past
     * 1,797,292,800 s.
     */
    private val dayStart = 1_797_292_800_000L
    private val unit = AppUnit(id = 7L, name = "Truck")
    /**
     * Returned by getTrackSettings and overwritten by setTrackSettings, so a view model sees its
     * own writes.
     */
    private var saved: String? = null
    /**
     * Feeds both loadTracks and the TracksInfo count: 0 makes an empty track.
     */
    private var messagesCount = 0
    private val events = mutableListOf<String>()

    /**
     * Every call on the built interface goes to answer with the method's name and arguments; a
     * call with no arguments gets an empty array instead of Proxy's null. Overloads share one
     * name, and a null answer for a method with a primitive return type makes the call throw.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<out Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray())
        } as T

    private fun viewModel(): TrackSetupViewModel {
        // getServerTime and getServerTimeAt both return now, so every range is computed against
        // one instant in UTC; unlisted methods return null.
        val prefs = fake<AppPreferences> { name, args ->
            when (name) {
                "getTrackSettings" -> saved
                "setTrackSettings" -> { saved = args[0] as String?; null }
                "isFirstRun" -> false
                "getServerTime" -> now
                "getServerTimeAt" -> now
                "getTrackCardConfiguration" ->
                    TrackCardConfigurationDomain(TrackCardConfigurationDomain.State.COLLAPSED, false, false)
                else -> null
            }
        }
        val units = fake<UnitRepository> { name, _ ->
            when (name) {
                "getAllUnits" -> listOf(unit)
                "getUnit" -> unit
                "getUnitState" -> UnitState(unitId = 7L)
                else -> null
            }
        }
        // Any range loads messagesCount points, and the TracksInfo reports the same count.
        val tracks = fake<TrackRepository> { name, _ ->
            when (name) {
                "loadTracks" -> messagesCount
                "getTracksInfo" -> TracksInfo("route_unit", 0.0, 0.0, 1.0, 1.0, messagesCount, null, null, 0.0, 0)
                else -> null
            }
        }
        val reports = fake<ReportRepository> { _, _ -> null }
        // Each analytics call records the text of its first argument.
        val tracker = fake<AnalyticsTracker> { _, args -> events += args[0].toString(); null }
        val session = fake<SessionLocal> { name, _ -> if (name == "isVersionAllowed2204") false else null }
        // The real use cases wrap the fakes, so the view model's calls pass through their code
        // before reaching the proxies.
        return TrackSetupViewModel(
            RuntimeEnvironment.getApplication() as Application,
            GetServerTimeUseCase(prefs),
            IsLocalVersionLowerThan2204(session),
            AnalyticsPostEvent(tracker),
            prefs,
            GetAllUnits(units),
            ReportTracksLoader(tracks, units, reports),
            TracksInfoLoader(tracks),
            GetUnitUseCase(units),
            fake<EventPublisher> { _, _ -> null },
            units,
        )
    }

    /**
     * Idles the main looper up to 200 times, 10 ms apart (about 2 s), stopping once until holds;
     * on timeout it returns quietly and the next assertion reports the failure.
     */
    private fun settle(until: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
    }

    private fun TrackSetupViewModel.state() = uiStateFlow.value

    /**
     * The wait ends once the range's end is set and loading is over.
     */
    private fun started(): TrackSetupViewModel = viewModel().apply {
        onUiEvent(TrackEvent.SetUnit(UnitUiModel(7L, "Truck", null, 0)))
        onUiEvent(TrackEvent.Resume)
        settle { state().toInMs != null && !state().isLoading }
    }

    @Test
    fun resumeRestoresDefaultsAndTodayAndPresetsMoveTheRangeInTheServerZone() {
        val vm = started()
        assertEquals(7L, vm.state().unit?.id)
        // Today runs from dayStart to its last millisecond, 86,399,999 ms later.
        assertEquals(dayStart, vm.state().fromInMs)
        assertEquals(dayStart + 86_399_999L, vm.state().toInMs)
        assertEquals(5, vm.state().trackEventMarkers.size)
        assertEquals(true, vm.state().areAllTrackEventMarkersSelected)

        // YESTERDAY moves the whole range back one day: dayStart − 86,400,000 up to dayStart − 1.
        vm.onUiEvent(TrackEvent.ChangeInterval(IntervalType.YESTERDAY))
        assertEquals(dayStart - 86_400_000L, vm.state().fromInMs)
        assertEquals(dayStart - 1L, vm.state().toInMs)
        // The new start, one hour into today, lies after yesterday's end.
        vm.onUiEvent(TrackEvent.ChangeFrom(dayStart + 3_600_000L))
        // A start after the end pulls the end up to it.
        assertEquals(dayStart + 3_600_000L, vm.state().toInMs)
        // The change is written through setTrackSettings, so the stored text contains the new
        // millisecond value.
        assertTrue(saved!!.contains((dayStart + 3_600_000L).toString()))

        // ShowEndTimeRange opens the picker for the end (isFrom false); HideTimeRange closes it
        // again, leaving null.
        vm.onUiEvent(TrackEvent.ShowEndTimeRange)
        assertEquals(false, vm.state().timeRange?.isFrom)
        vm.onUiEvent(TrackEvent.HideTimeRange)
        assertNull(vm.state().timeRange)
    }

    @Test
    fun markersAreATriStateSelection() {
        val vm = started()
        // One of five unselected gives null, the mixed state; none gives false; all gives true
        // with all five back.
        vm.onUiEvent(TrackEvent.UnselectTrackEventMarker(TrackEventType.PARKING))
        assertNull(vm.state().areAllTrackEventMarkersSelected)
        vm.onUiEvent(TrackEvent.UnselectAllTrackEventMarkers)
        assertEquals(false, vm.state().areAllTrackEventMarkersSelected)
        vm.onUiEvent(TrackEvent.SelectAllTrackEventMarkers)
        assertEquals(true, vm.state().areAllTrackEventMarkersSelected)
        assertEquals(5, vm.state().trackEventMarkers.size)
    }

    @Test
    fun showTrackBuildsReportsNoDataForAnEmptyTrackAndDoneWithPlayerParameters() {
        val vm = started()
        // Start sets trackBuilding at once; the status arrives later, hence the wait.
        vm.onUiEvent(TrackEvent.Start)
        assertTrue(vm.state().trackBuilding)
        settle { vm.state().trackBuildingStatus != null }
        // With no points the build ends as NO_DATA, after an analytics event mentioning
        // tracks_interval.
        assertEquals(TrackLoadStatus.NO_DATA, vm.state().trackBuildingStatus)
        assertTrue(events.any { it.contains("tracks_interval") })
        // The screen sends Idle once it has shown the result: the overlay goes, nothing is rebuilt.
        vm.onUiEvent(TrackEvent.Idle)
        assertNull(vm.state().trackBuildingStatus)
        assertFalse(vm.state().trackBuilding)

        // With 120 points the next build ends as DONE and publishes player parameters for unit 7
        // starting at today's dayStart.
        messagesCount = 120
        vm.onUiEvent(TrackEvent.Start)
        settle { vm.state().trackBuildingStatus != null }
        assertEquals(TrackLoadStatus.DONE, vm.state().trackBuildingStatus)
        val params = vm.state().trackPlayerParameters
        assertNotNull(params)
        assertEquals(7L, params!!.unitId)
        assertEquals(dayStart, params.fromInMs)
    }
}

/*
 * Holds the state of a track setup screen and builds a track from it. The state covers the chosen
 * unit, a time range in the server's time zone and a set of event markers, and it is saved as JSON
 * in preferences after each edit. onUiEvent sends every event to a private handler, and a Resume
 * runs initUiState. initUiState must store the server time before any range is set, because the
 * range setters do nothing without it. A build asks for a report count under the cancellable job,
 * then loads the unit and the track info in parallel, and writes the resulting status and player
 * parameters back into uiState.
 */
package track

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.data.AppPreferences
import app.data.UnitRepository
import app.error.ApiError
import app.event.EventPublisher
import app.event.EventType
import model.IntervalType
import app.mapper.toUnitModel
import app.model.UnitModel
import app.tracks.usecase.ReportTracksLoader
import app.tracks.usecase.TracksInfoLoader
import app.usecase.AnalyticsPostEvent
import app.usecase.GetAllUnits
import app.usecase.GetServerTimeUseCase
import app.usecase.GetUnitUseCase
import app.usecase.IsLocalVersionLowerThan2204
import br.rastreasul.rastreasul.R
import com.google.gson.Gson
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import track.ui.TimeRange
import track.ui.TrackEventType
import track.ui.TrackLoadStatus
import track.ui.TrackPlayerParametersUiModel
import track.ui.TrackSettingsUiModel
import track.ui.UnitUiModel
import track.ui.allTypes
import track.ui.parseTrackSpeedColorMappings

/**
 * application supplies the context for string resources and for allTypes, which sets how many
 * event marker types count as "all".
 */
class TrackSetupViewModel(
    private val application: Application,
    private val getServerTimeUseCase: GetServerTimeUseCase,
    private val isLocalVersionLowerThan2204UseCase: IsLocalVersionLowerThan2204,
    private val postAnalyticsUseCase: AnalyticsPostEvent,
    private val sessionRepository: AppPreferences,
    private val loadUnitsUseCase: GetAllUnits,
    private val loadTracksUseCase: ReportTracksLoader,
    private val getTracksInfoUseCase: TracksInfoLoader,
    private val getUnitModelUseCase: GetUnitUseCase,
    private val eventObservable: EventPublisher,
    private val itemRepository: UnitRepository,
) : AndroidViewModel(application) {

    /**
     * The same instance writes and reads the saved settings JSON, and getGson hands it out.
     */
    private val gson = Gson()

    /**
     * Every handler replaces this state with a copy, so observers of uiStateFlow always see a
     * complete, consistent snapshot.
     */
    private val uiState = MutableStateFlow(TrackSetupUiState())
    val uiStateFlow: StateFlow<TrackSetupUiState> = uiState.asStateFlow()
    /**
     * Parent of the report-count coroutine that buildTrack launches, so cancelLoading can stop it.
     * Once cancelled it cannot parent new work, so ensureJob replaces it before the next build.
     */
    private var job = Job()
    /**
     * A unit set by SetUnit waits here until the next initUiState, which prefers it over the saved
     * unit and then clears it, so it applies once.
     */
    private var currentUnit: UnitUiModel? = null

    /**
     * Markers used when no settings are saved. IMAGES and VIDEO are left out, so a fresh install
     * does not start with every type selected.
     */
    private fun defaultTrackEvents(): Set<TrackEventType> {
        return setOf(
            TrackEventType.FUEL_DRAINS,
            TrackEventType.FUEL_FILLING,
            TrackEventType.REGISTERED_EVENTS,
            TrackEventType.SPEEDING,
            TrackEventType.PARKING
        )
    }

    /**
     * Turns the flow-based use case into a suspend call. A collector is launched in
     * viewModelScope, and the caller resumes with the track info, or with null when the result is
     * a failure.
     */
    private suspend fun loadTrackInfo(unitId: Long, from: Long, to: Long): TracksInfo? {
        return suspendCoroutine { continuation ->
            viewModelScope.launch {
                // Milliseconds become seconds by integer division, so 1_700_000_000_999 ms is sent
                // as 1_700_000_000.
                getTracksInfoUseCase.loadTracksInfo(unitId, from / 1000, to / 1000).collect { result ->
                    result.fold(
                        { continuation.resume(null) },
                        { trackInfo -> continuation.resume(trackInfo) }
                    )
                }
            }
        }
    }

    /**
     * With no stored JSON, defaults with no unit and no range are built and written back at once,
     * so every later read finds stored settings.
     */
    private fun loadSavedSettings(): TrackSettingsUiModel {
        val settings = sessionRepository.trackSettings
        return if (settings != null) {
            gson.fromJson(settings, TrackSettingsUiModel::class.java)
        } else {
            TrackSettingsUiModel(
                unit = null,
                fromInMs = null,
                toInMs = null,
                trackEventMarkers = defaultTrackEvents()
            ).also {
                sessionRepository.trackSettings = gson.toJson(it)
            }
        }
    }

    /**
     * Same bridge as loadTrackInfo, but for a callback use case. Only the first element of the
     * success pair is mapped to a UnitModel, and failure gives null.
     */
    private suspend fun loadUnit(unitId: Long): UnitModel? {
        return suspendCoroutine { continuation ->
            viewModelScope.launch {
                getUnitModelUseCase.withParams(unitId).execute { result ->
                    result.fold(
                        { continuation.resume(null) },
                        { unit -> continuation.resume(unit.first.toUnitModel()) }
                    )
                }
            }
        }
    }

    /**
     * Null means the unit list could not be loaded. initUiState then keeps the saved unit, since
     * it cannot check it.
     */
    private suspend fun loadUnits(): List<AppUnit>? {
        return suspendCoroutine { continuation ->
            loadUnitsUseCase.execute { resource ->
                resource.fold(
                    { continuation.resume(null) },
                    { units -> continuation.resume(units) }
                )
            }
        }
    }

    private fun postAnalytics(
        event: String,
        eventType: String?,
        value: String?,
    ) {
        // Fire-and-forget: nothing waits on or reads the result of the analytics call.
        postAnalyticsUseCase(
            AnalyticsEvent(
                event,
                eventType,
                value,
            )
        ).execute()
    }

    /**
     * Snapshot of the four persisted fields. onUiEvent calls it after every range or marker
     * change, so the stored settings follow the screen.
     */
    private fun saveSettings() {
        val settings = TrackSettingsUiModel(
            unit = uiState.value.unit,
            fromInMs = uiState.value.fromInMs,
            toInMs = uiState.value.toInMs,
            trackEventMarkers = uiState.value.trackEventMarkers,
        )
        sessionRepository.trackSettings = gson.toJson(settings)
    }

    private fun initUiState() {
        // The first run refreshes preferences and hides the track badge before any loading starts.
        if (sessionRepository.isFirstRun()) {
            sessionRepository.refresh()
            eventObservable.publish(EventType.HIDE_TRACK_BADGE)
        }

        viewModelScope.launch {
            uiState.update { it.copy(isLoading = true) }

            // The deferred is awaited at once, so the unit list is known before the saved unit is
            // checked.
            val units = async { loadUnits() }.await()
            val savedSettings = loadSavedSettings()

            // Determine selected unit (depends on units result)
            val selectedUnitUiModel = currentUnit
                ?: savedSettings.unit?.takeIf { selectedUnit ->
                    units == null || units.any { it.id == selectedUnit.id && it.name == selectedUnit.name }
                }

            // The unit comes from currentUnit if one is set. Otherwise the saved unit is kept only
            // when the list has an entry with the same id and the same name, or when the list
            // failed to load. For example, a saved unit whose name has since changed is dropped.
            // The merged settings are written back, so a dropped unit also disappears from
            // preferences.
            val totalSettings = TrackSettingsUiModel(
                unit = selectedUnitUiModel,
                fromInMs = savedSettings.fromInMs,
                toInMs = savedSettings.toInMs,
                trackEventMarkers = savedSettings.trackEventMarkers
            )
            sessionRepository.trackSettings = gson.toJson(totalSettings)

            // Cleared so a later Resume falls back to the saved settings instead of reusing this
            // selection.
            currentUnit = null

            // The saved range is captured now but can only be applied once the server time has
            // arrived.
            val start = totalSettings.fromInMs
            val end = totalSettings.toInMs

            // The unit and markers appear before the server time arrives. Events are allowed only
            // when the local version check returns false.
            uiState.update {
                it.copy(
                    unit = totalSettings.unit,
                    allowEvents = !isLocalVersionLowerThan2204UseCase(),
                    areAllTrackEventMarkersSelected = allTrackEventMarkersSelected(totalSettings.trackEventMarkers),
                    trackEventMarkers = totalSettings.trackEventMarkers,
                )
            }

            // On failure only the loading flag is cleared. serverTime stays null, so the range
            // setters and buildTrack keep returning early until a later Resume succeeds.
            getServerTimeUseCase.execute { resource ->
                resource.fold(
                    {
                        uiState.update { state -> state.copy(isLoading = false) }
                    },
                    { serverTime ->
                        uiState.update { state -> state.copy(serverTime = serverTime) }
                        // A saved range is restored as exact instants. Without one, the range
                        // defaults to today from 00:00:00.000 to 23:59:59.999 in the server time
                        // zone.
                        if (start != null && end != null) {
                            selectStartDate(start)
                            selectEndDate(end)
                        } else {
                            setStartTime(serverTime.timeInMs, false)
                            setEndTime(serverTime.timeInMs, false)
                        }
                        uiState.update { state -> state.copy(isLoading = false) }
                        serverTime
                    }
                )
            }
        }
    }

    fun getGson() = gson

    /**
     * SetUnit only stores the unit, and it takes effect on the next Resume. Destroy, Open, Stop
     * and Pause are ignored.
     */
    fun onUiEvent(uiEvent: TrackEvent) {
        when (uiEvent) {
            is TrackEvent.SetUnit -> {
                setUnit(uiEvent.unit)
            }
            is TrackEvent.Resume -> {
                initUiState()
            }
            is TrackEvent.Reset -> {
                // Only the in-memory state goes back to defaults; the saved settings stay in
                // preferences.
                resetState()
            }
            TrackEvent.HideTimeRange -> {
                hideTimeRange()
            }
            TrackEvent.Close -> {
                // Ends the build overlay and drops the player parameters, but keeps the unit,
                // range and markers.
                clearUnitSelection()
            }
            TrackEvent.ShowStartTimeRange -> {
                updateStartTime()
            }
            TrackEvent.ShowEndTimeRange -> {
                updateEndTime()
            }
            is TrackEvent.ChangeFrom -> {
                selectStartDate(uiEvent.fromInMs)
                saveSettings()
            }
            is TrackEvent.ChangeTo -> {
                selectEndDate(uiEvent.toInMs)
                saveSettings()
            }
            is TrackEvent.ChangeInterval -> {
                applyDatePeriod(uiEvent.interval)
                saveSettings()
            }
            is TrackEvent.SelectTrackEventMarker -> {
                addTrackEvent(uiEvent.trackEventMarker)
                saveSettings()
            }
            is TrackEvent.UnselectTrackEventMarker -> {
                removeTrackEvent(uiEvent.trackEventMarker)
                saveSettings()
            }
            TrackEvent.SelectAllTrackEventMarkers -> {
                selectAllEvents()
                saveSettings()
            }
            TrackEvent.UnselectAllTrackEventMarkers -> {
                clearAllEvents()
                saveSettings()
            }
            TrackEvent.Start -> {
                buildTrack()
            }
            TrackEvent.Idle -> {
                clearBuildingStatus()
            }
            TrackEvent.Refresh -> {
                // Cancels an in-flight report count and clears the building flag.
                cancelLoading()
            }
            TrackEvent.Destroy, TrackEvent.Open, TrackEvent.Stop, TrackEvent.Pause -> Unit
            is TrackEvent.PostAnalytics -> {
                postAnalytics(
                    event = uiEvent.event,
                    eventType = uiEvent.parameter,
                    value = uiEvent.value,
                )
            }
        }
    }

    /**
     * The union of the current set and every type from allTypes. The flag is set to true directly
     * instead of being recomputed.
     */
    private fun selectAllEvents() {
        val selectedTrackEventMarkers = uiState.value.trackEventMarkers
            .toMutableSet()
            .apply { addAll(allTypes(application.applicationContext).map { it.type }) }

        uiState.value = uiState.value.copy(
            areAllTrackEventMarkersSelected = true,
            trackEventMarkers = selectedTrackEventMarkers
        )
    }

    /**
     * Always leaves an empty set and a false flag.
     */
    private fun clearAllEvents() {
        val selectedTrackEventMarkers = uiState.value.trackEventMarkers.toMutableSet().apply {
            clear()
        }
        uiState.value = uiState.value.copy(
            areAllTrackEventMarkersSelected = false,
            trackEventMarkers = selectedTrackEventMarkers
        )
    }

    /**
     * The tri-state flag is recomputed after each change, so removing one type from a full set
     * gives null.
     */
    private fun removeTrackEvent(type: TrackEventType) {
        val selectedTrackEventMarkers = uiState.value.trackEventMarkers.toMutableSet().apply {
            remove(type)
        }
        uiState.value = uiState.value.copy(
            areAllTrackEventMarkersSelected = allTrackEventMarkersSelected(selectedTrackEventMarkers),
            trackEventMarkers = selectedTrackEventMarkers
        )
    }

    // false when nothing is selected, true when every type is selected, null otherwise
    private fun allTrackEventMarkersSelected(trackEventMarkers: Set<TrackEventType>): Boolean? {
        return if (trackEventMarkers.isEmpty()) {
            false
        } else {
            // Only sizes are compared: if allTypes returns five types and three are selected, the
            // result is null.
            if (trackEventMarkers.size == allTypes(application.applicationContext).size) true else null
        }
    }

    private fun hideTimeRange() {
        // A null timeRange dismisses the picker.
        uiState.update {
            it.copy(timeRange = null)
        }
    }

    private fun clearUnitSelection() {
        uiState.update {
            it.copy(
                trackBuilding = false,
                trackBuildingStatus = null,
                trackPlayerParameters = null,
            )
        }
    }

    /**
     * A result has been shown: the overlay goes and the status is cleared, so the next build
     * reports again.
     */
    private fun clearBuildingStatus() {
        uiState.update {
            it.copy(
                trackBuilding = false,
                trackBuildingStatus = null,
            )
        }
    }

    /**
     * Loads the unit and the track info concurrently, and both must succeed for DONE; if either is
     * null the status becomes ERROR. Markers are read from the state at completion time, not from
     * when the build started.
     */
    private fun buildTrackPlayerParameters(
        unit: UnitUiModel,
        serverTime: ServerTime,
        fromInMs: Long,
        toInMs: Long,
    ) {
        viewModelScope.launch {
            // Both loads are started before either is awaited, so they run in parallel.
            val unitDeferred = async { loadUnit(unit.id) }
            val tracksDeferred = async { loadTrackInfo(unit.id, fromInMs, toInMs) }

            // Wait for both to complete, then check results
            val unitResult = unitDeferred.await()
            val tracksResult = tracksDeferred.await()

            if (unitResult != null && tracksResult != null) {
                uiState.update {
                    it.copy(
                        trackBuildingStatus = TrackLoadStatus.DONE,
                        trackPlayerParameters = TrackPlayerParametersUiModel(
                            unitId = unit.id,
                            unit = unitResult,
                            trackInfo = tracksResult,
                            trackSpeedColorMappings = parseTrackSpeedColorMappings(unit.trackSpeed) ?: emptyList(),
                            serverTime = serverTime,
                            fromInMs = fromInMs,
                            toInMs = toInMs,
                            trackEventMarkers = uiState.value.trackEventMarkers.toList(),
                        ),
                        trackCardConfiguration = sessionRepository.trackCardConfiguration,
                    )
                }
            } else {
                uiState.update {
                    it.copy(
                        trackBuildingStatus = TrackLoadStatus.ERROR,
                    )
                }
            }
        }
    }

    private fun setUnit(unit: UnitUiModel) {
        // No state is emitted here. The unit reaches the UI only through initUiState.
        currentUnit = unit
    }

    /**
     * Reads value in the server time zone. When original is false it truncates to midnight, so
     * 15:30 server time becomes 00:00:00.000 of the same day. Without a server time nothing
     * changes.
     */
    private fun setStartTime(value: Long, original: Boolean) {
        val serverTime = uiState.value.serverTime ?: return
        val calendar = Calendar.getInstance(
            serverTime.timeZone
        ).apply {
            timeInMillis = value
            if (!original) {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }

        uiState.update {
            it.copy(
                fromInMs = calendar.timeInMillis,
            )
        }
    }

    /**
     * Mirror of setStartTime. When original is false it moves to 23:59:59.999 of the same
     * server-zone day.
     */
    private fun setEndTime(value: Long, original: Boolean) {
        val serverTime = uiState.value.serverTime ?: return
        val calendar = Calendar.getInstance(serverTime.timeZone).apply {
            timeInMillis = value
            if (!original) {
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }
        }

        uiState.update {
            it.copy(
                toInMs = calendar.timeInMillis
            )
        }
    }

    /**
     * Opens the start picker on a calendar in the server time zone. deviceOffset is the device raw
     * offset minus the server raw offset: a UTC+3 device with a UTC+0 server gives 10,800,000 ms.
     * That amount is taken from the server's current time to get the max. A max is set only when
     * an end exists, and there is never a min.
     */
    private fun updateStartTime() {
        val serverTimeInfo = uiState.value.serverTime ?: return
        val fromMs = uiState.value.fromInMs ?: return

        val calendar = Calendar.getInstance()
        calendar.timeZone = serverTimeInfo.timeZone
        calendar.timeInMillis = fromMs

        val deviceOffset =
            Calendar.getInstance().timeZone.rawOffset - serverTimeInfo.timeZone.rawOffset
        val max = if (uiState.value.toInMs != null) serverTimeInfo.timeInMs - deviceOffset else null

        uiState.update { it.copy(timeRange = TimeRange(true, calendar, null, max)) }
    }

    private fun updateEndTime() {
        val serverTimeInfo = uiState.value.serverTime ?: return
        val toMs = uiState.value.toInMs ?: return

        val calendar = Calendar.getInstance()
        calendar.timeZone = serverTimeInfo.timeZone
        calendar.timeInMillis = toMs

        val deviceOffset =
            Calendar.getInstance().timeZone.rawOffset - serverTimeInfo.timeZone.rawOffset
        // The min is the current start, shifted by the same offset as the max.
        val min = uiState.value.fromInMs?.let { it - deviceOffset }
        val max = serverTimeInfo.timeInMs - deviceOffset

        uiState.update { it.copy(timeRange = TimeRange(false, calendar, min, max)) }
    }

    private fun resetState() {
        // Discards everything, including the server time, so range and build actions do nothing
        // until the next Resume.
        uiState.value = TrackSetupUiState()
    }

    /**
     * Keeps the exact instant. An end before the new start is moved to equal it: a start of 10:00
     * with an end of 09:00 makes the end 10:00.
     */
    private fun selectStartDate(fromMs: Long) {
        setStartTime(fromMs, true)
        val toMs = uiState.value.toInMs
        if (toMs != null && toMs < fromMs) {
            setEndTime(fromMs, true)
        }
    }

    private fun selectEndDate(toMs: Long) {
        // The end is stored as given, with no comparison against the start.
        setEndTime(toMs, true)
    }

    private fun applyDatePeriod(interval: IntervalType) {
        // Without a server time no interval can be applied. Intervals not listed below leave the
        // range unchanged.
        val serverTime = uiState.value.serverTime ?: return
        when (interval) {
            IntervalType.TODAY -> {
                setStartTime(serverTime.timeInMs, false)
                setEndTime(serverTime.timeInMs, false)
            }
            IntervalType.YESTERDAY -> {
                // Subtracting 86,400,000 ms and then truncating gives yesterday's full server-zone
                // day.
                setStartTime(serverTime.timeInMs - 1000 * 60 * 60 * 24, false)
                setEndTime(serverTime.timeInMs - 1000 * 60 * 60 * 24, false)
            }
            IntervalType.WEEK -> {
                val calendar = Calendar.getInstance().apply {
                    timeZone = serverTime.timeZone
                    firstDayOfWeek = Calendar.MONDAY
                    timeInMillis = serverTime.timeInMs
                }
                // Setting DAY_OF_WEEK to Monday moves within the calendar's current week, whose
                // first day is set to Monday above. With a Monday-first week and a
                // Wednesday server time, the range runs from the previous Monday 00:00:00.000 to
                // the previous Sunday 23:59:59.999.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                calendar.add(Calendar.DAY_OF_WEEK, -1)
                // The end is taken from the Sunday first, because the same calendar is then moved
                // six more days back to the Monday start.
                setEndTime(calendar.timeInMillis, false)
                calendar.add(Calendar.DAY_OF_WEEK, -6)
                setStartTime(calendar.timeInMillis, false)
            }
            IntervalType.MONTH -> {
                val calendar = Calendar.getInstance().apply {
                    timeZone = serverTime.timeZone
                    timeInMillis = serverTime.timeInMs
                }
                // Moving back a month and then to day 1 gives the previous month's start. Server
                // time on 15 March yields 1 February 00:00:00.000 to the last day of February at
                // 23:59:59.999, which is the 28th or 29th depending on the year.
                calendar.add(Calendar.MONTH, -1)
                calendar.set(Calendar.DATE, 1)
                setStartTime(calendar.timeInMillis, false)
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                setEndTime(calendar.timeInMillis, false)
            }
            else -> {
            }
        }
    }

    /**
     * A cancelled Job is replaced so the next build has a live parent.
     */
    private fun ensureJob(): Job {
        if (job.isCancelled) {
            job = Job()
        }
        return job
    }

    /**
     * Adding a type already in the set leaves it unchanged, but the flag is still recomputed.
     */
    private fun addTrackEvent(type: TrackEventType) {
        val selectedTrackEventMarkers = uiState.value.trackEventMarkers.toMutableSet().apply {
            add(type)
        }

        uiState.value = uiState.value.copy(
            areAllTrackEventMarkersSelected = allTrackEventMarkersSelected(selectedTrackEventMarkers),
            trackEventMarkers = selectedTrackEventMarkers
        )
    }

    private fun cancelLoading() {
        // Cancels the coroutine that buildTrack launched under this job. trackBuildingStatus is
        // left as it was.
        ensureJob().cancel()
        uiState.update {
            it.copy(trackBuilding = false)
        }
    }

    private fun buildTrack() {
        // A build needs a unit, a server time and both range ends. If any is missing, it returns
        // without any status change.
        val unit = uiState.value.unit ?: return
        var serverTimeInfo = uiState.value.serverTime ?: return
        val fromMs = uiState.value.fromInMs ?: return
        val toMs = uiState.value.toInMs ?: return

        val selectedTrackEventMarkers = uiState.value.trackEventMarkers

        var from = fromMs
        var to = toMs
        // The range is shifted when the server offset stored for the start differs from the
        // current one. With a current offset of 10,800,000 ms and a stored one of 7,200,000, both
        // ends move 3,600,000 ms later, and the older server time record is used from then on.
        val oldServerTime = sessionRepository.getServerTimeAt(from)
        val serverDiff = serverTimeInfo.timeZone.rawOffset - oldServerTime.timeZone.rawOffset
        if (serverDiff != 0) {
            serverTimeInfo = oldServerTime
            from += serverDiff
            to += serverDiff
        }
        // Days are truncated: today's range from 00:00:00.000 to 23:59:59.999 spans 86,399,999 ms
        // and reports 0.
        postAnalytics("tracks_interval", "days", TimeUnit.MILLISECONDS.toDays(to - from).toString())

        // One analytics event per type, with 1 for selected and 0 for not. IMAGES and VIDEO map to
        // an empty string and are skipped.
        TrackEventType.entries.forEach { event ->
            val isSelected = if (uiState.value.trackEventMarkers.contains(event)) 1 else 0
            val eventParams = when (event) {
                TrackEventType.FUEL_DRAINS -> "fuel_drains"
                TrackEventType.FUEL_FILLING -> "fuel_filling"
                TrackEventType.REGISTERED_EVENTS -> "registered_event"
                TrackEventType.SPEEDING -> "speeding"
                TrackEventType.PARKING -> "parking"
                TrackEventType.IMAGES, TrackEventType.VIDEO -> ""
            }
            if (eventParams.isNotEmpty()) {
                postAnalytics("track_events_checkbox", eventParams, isSelected.toString())
            }
        }

        // The overlay is shown before the request, so cancelLoading and the final statuses always
        // have a building state to end.
        uiState.update { it.copy(trackBuilding = true) }

        // Measure systems 0 and 3 show distances in kilometres
        val unitSystem = when (unit.userMeasureSystem) {
            // Any other measure system gets the miles string, and the chosen text is passed to the
            // report count request as unitSystem.
            0, 3 -> application.applicationContext.getString(
                R.string.km_from
            )
            else -> application.applicationContext.getString(R.string.mi_from)
        }
        // The coroutine is parented by the job, so Refresh can cancel it. Times are sent in whole
        // seconds, and the marker flags come from the snapshot taken at the start of the build.
        viewModelScope.launch(ensureJob()) {
            // An ApiError.NoData failure becomes NO_DATA and any other failure becomes ERROR.
            loadTracksUseCase.loadReportCount(
                unitId = unit.id,
                timeFrom = from / 1000,
                timeTo = to / 1000,
                registeredEvents = selectedTrackEventMarkers.contains(TrackEventType.REGISTERED_EVENTS),
                speedings = selectedTrackEventMarkers.contains(TrackEventType.SPEEDING),
                fuelFillings = selectedTrackEventMarkers.contains(TrackEventType.FUEL_FILLING),
                fuelDrains = selectedTrackEventMarkers.contains(TrackEventType.FUEL_DRAINS),
                parkings = selectedTrackEventMarkers.contains(TrackEventType.PARKING),
                unitSystem = unitSystem
            ).collect { eitherCount ->
                eitherCount.fold(
                    { error ->
                        uiState.update { trackLoaderState ->
                            trackLoaderState.copy(
                                trackBuildingStatus = if (error is ApiError.NoData)
                                    TrackLoadStatus.NO_DATA else TrackLoadStatus.ERROR
                            )
                        }
                    },
                    { count ->
                        if (count == 0) {
                            // A zero count ends the build as NO_DATA without loading the unit or
                            // the track info.
                            uiState.update { trackLoaderState ->
                                trackLoaderState.copy(
                                    trackBuildingStatus = TrackLoadStatus.NO_DATA
                                )
                            }
                        } else {
                            // Passes the possibly shifted range and server time, so the player
                            // uses the same instants as the count request.
                            buildTrackPlayerParameters(
                                unit = unit,
                                serverTime = serverTimeInfo,
                                fromInMs = from,
                                toInMs = to
                            )
                        }
                    }
                )
            }
        }
    }
}

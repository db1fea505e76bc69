package app.videofiles

import app.event.EventSubscriber
import app.eventlist.CalendarDate
import app.model.PlayerUiEvent
import app.model.UnitModel
import app.model.VideoFile
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.GetServerTimeUseCase
import app.usecases.LoadVideoTask
import app.util.ServerTime2
import com.jalberix.bravaro.domain.entities.video.VideoFilesDomain
import java.util.Calendar

/**
 * Presenter of the files-by-day screen: a calendar of the days up to today on the server's clock,
 * and the unit's video files of the chosen day, each with the type of its first tag.
 */
class ReportHostImpl(
    private val getServerTime: GetServerTimeUseCase,
    private val loadVideo: LoadVideoTask,
    private val navigator: Navigator,
    subscriber: EventSubscriber
) : SubscriptionPresenter<VideoFilesContract>(subscriber), ReportHost {

    /** The calendar runs from today back CALENDAR_DAYS days; today's files load first. */
    override fun onUnitVisible(unit: UnitModel) {
        getServerTime.execute {
            it.fold({ runOnView { view -> view.showFiles(emptyList()) } }, { time ->
                val dates = (0 downTo -CALENDAR_DAYS).map { day ->
                    CalendarDate(day, ServerTime2(time.seconds + day * SECONDS_PER_DAY, time.timeZone))
                }
                runOnView { view -> view.showEvents(dates) }
                selectDate(unit, dates.first())
            })
        }
    }

    /** The files of the whole server day of calendarDate; a failed load shows none. */
    override fun selectDate(unit: UnitModel, calendarDate: CalendarDate) {
        val dayStart = Calendar.getInstance(calendarDate.date.timeZone).apply {
            timeInMillis = calendarDate.date.millis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis / 1000
        loadVideo.withParams(unit.id, dayStart, dayStart + SECONDS_PER_DAY - 1).execute {
            it.fold({ runOnView { view -> view.showFiles(emptyList()) } }, { files ->
                val items = files.map { file -> toEvent(file) }
                runOnView { view -> view.showFiles(items) }
            })
        }
    }

    override fun openFile(unit: UnitModel, event: PlayerUiEvent) {
        navigator.openVideoFile(unit, event.file)
    }

    private fun toEvent(file: VideoFilesDomain): PlayerUiEvent {
        val tag = file.tags.firstOrNull()
        val name = tag?.name ?: file.url.substringAfterLast("/")
        return PlayerUiEvent(VideoFile(name, listOf(VideoFile.File(file.url, tag?.size ?: 0L))), tag?.type)
    }

    companion object {
        private const val CALENDAR_DAYS = 30
        private const val SECONDS_PER_DAY = 24 * 60 * 60L
    }
}

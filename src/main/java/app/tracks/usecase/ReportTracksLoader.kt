package app.tracks.usecase

import app.data.ReportRepository
import app.data.TrackRepository
import app.data.UnitRepository
import app.result.UseCase
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings

class ReportTracksLoader(
    private val tracksRepository: TrackRepository,
    private val itemRepository: UnitRepository,
    private val reportsRepository: ReportRepository
) : UseCase<Unit>() {

    fun loadReportCount(
        unitId: Long, startTime: Long, endTime: Long, isTrips: Boolean, autoUnitService: Boolean,
        handleTurnOnOff: Boolean, needAddress: Boolean, needSensors: Boolean, distanceMeasureForAddressString: String
    ) =
        executeUseCase2 {
            // removeUnit must come before getUnit; the other order would read the unit and then
            // discard it.
            itemRepository.removeUnit(unitId)
            val unit = itemRepository.getUnit(unitId)

            var reportSettings: ReportsSettings? = null
            // Settings are fetched only when autoUnitService is set. Otherwise, or if the fetch
            // throws, loadTracks gets null settings and the load still runs.
            if (autoUnitService) {
                try {
                    reportSettings = reportsRepository.getReportsSettings(unitId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            tracksRepository.loadTracks(
                unit, startTime, endTime, reportSettings,
                isTrips,
                handleTurnOnOff,
                needAddress,
                needSensors,
                distanceMeasureForAddressString
            )
        }
}

/*
 * Use case that loads tracks for one unit and time range. It calls removeUnit and then getUnit for
 * that unit, fetches report settings only if needed, then passes the unit, range, settings and
 * event flags to the track repository.
 */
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
        unitId: Long, timeFrom: Long, timeTo: Long, registeredEvents: Boolean, speedings: Boolean,
        fuelFillings: Boolean, fuelDrains: Boolean, parkings: Boolean, unitSystem: String
    ) =
        executeUseCase2 {
            // removeUnit runs before getUnit, so the unit is looked up after its entry was
            // removed. If getUnit then returns null, the !! throws.
            itemRepository.removeUnit(unitId)
            val unit = itemRepository.getUnit(unitId)!!

            var reportSettings: ReportsSettings? = null
            // Settings are fetched only when speedings are asked for. Otherwise, or if the fetch
            // throws, loadTracks gets null settings and the load still runs.
            if (speedings) {
                try {
                    reportSettings = reportsRepository.getReportsSettings(unitId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The speedings flag is not passed on; whether speedings are included rests only on
            // reportSettings being non-null.
            tracksRepository.loadTracks(
                unit, timeFrom, timeTo, reportSettings,
                registeredEvents,
                fuelFillings,
                fuelDrains,
                parkings,
                unitSystem
            )
        }
}

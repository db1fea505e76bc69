/*
 * Builds the popup's sensor list from the unit repository, or returns ApiError.VideoFilesPresenter
 * when the repository reports more than 1000 units.
 */
package app.unitcard

import app.data.UnitRepository
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right

class GetUnitCardSensors(
    private val itemRepository: UnitRepository
) : UseCase<List<UnitCardConfigurationDomain.Sensor>>() {

    override suspend fun run(): Either<ApiError, List<UnitCardConfigurationDomain.Sensor>> {
        return if (itemRepository.unitCount > 1000) {
            left(ApiError.VideoFilesPresenter)
        } else {
            // Null appearInPopup counts as not flagged; duplicates are matched case-sensitively
            // and the first one is kept, then a stable case-insensitive sort runs, so input b, A,
            // a comes out as A, a, b.
            itemRepository.sensors
                .filter { it.appearInPopup == true }
                .mapNotNull { sensor ->
                    val sensorName = sensor.name
                    // Null or empty names are dropped here.
                    if (sensorName.isNullOrEmpty()) null
                    else UnitCardConfigurationDomain.Sensor(
                        name = sensorName
                    )
                }
                .distinctBy { it.name }
                .sortedWith(SensorNameComparator())
                .let {
                    right(it)
                }
        }
    }
}

package location

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import com.jalberix.bravaro.domain.entities.Location

/** The device's latest location; NoData before the first fix. */
class GetLocationUseCase(
    private val tracker: LocationTracker
) : UseCase<Location>() {

    override suspend fun run(): Either<ApiError, Location> = tracker.lastLocation?.let { right(it) } ?: left(ApiError.NoData)
}

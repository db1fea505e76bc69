/*
 * Handles one position lookup result: a successful position moves the player to that position's
 * time, and an error result is ignored without any state change.
 */
package app.trackplayer

import app.error.ApiError
import app.result.Either
import com.jalberix.bravaro.domain.entities.Position
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

internal class CheckPointCollector(private val viewModel: TrackPlayerViewModel) {

    suspend operator fun invoke(result: Either<ApiError, Position>) {
        result.fold(
            ifLeft = {
            },
            ifRight = { point ->
                val dateFormat: DateFormat = SimpleDateFormat("[HH:mm dd.MM.yy]", Locale.US).apply {
                    timeZone = viewModel.trackPlayerParameters.serverTime.timeZone
                }
                viewModel.scrollToTime(point.time * 1000)
            },
        )
    }

}

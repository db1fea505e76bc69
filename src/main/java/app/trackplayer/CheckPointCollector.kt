package app.trackplayer

import app.api.ApiError
import app.result.Either
import com.jalberix.bravaro.domain.entities.Position
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

internal class CheckPointCollector(private val viewModel: TrackPlayerViewModel) {

    /**
     * Only a successful result seeks; an error leaves the playback position unchanged.
     */
    suspend operator fun invoke(result: Either<ApiError, Position>) {
        result.fold(
            onLeft = {
            },
            onRight = { point ->
                val dateFormat: DateFormat = SimpleDateFormat("[HH:mm dd.MM.yy]", Locale.US).apply {
                    timeZone = viewModel.trackPlayerParameters.serverTime.timeZone
                }
                viewModel.seekToTime(point.time * 1000)
            },
        )
    }

}

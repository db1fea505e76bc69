/*
 * Forwards successfully loaded tracks info to the onTracksInfo callback; error results are dropped
 * without calling it.
 */
package app.trackplayer

import app.error.ApiError
import app.result.Either
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo

internal class TracksInfoCollector(private val onTracksInfo: (TracksInfo) -> Unit) {

    suspend operator fun invoke(result: Either<ApiError, TracksInfo>) {
        result.fold(
            {

            },
            { tracksInfo ->
                onTracksInfo(tracksInfo)
            },
        )
    }

}

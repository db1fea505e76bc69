/*
 * Defers a moving-status check for one fixed time into a callable task.
 */
package app.trackplayer

internal class MovingStatusLoadingTask(
    private val viewModel: TrackPlayerViewModel,
    private val time: Long,
) {

    suspend operator fun invoke() {
        viewModel.checkMovingStatusLoading(time)
    }
}

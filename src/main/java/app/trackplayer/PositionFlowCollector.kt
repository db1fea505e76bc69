/*
 * Turns a stream of player states into position callbacks, calling onPosition only when the
 * playback position differs from the one last reported.
 */
package app.trackplayer

import com.jalberix.bravaro.domain.entities.Position
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import app.trackplayer.TrackPlayerUiState as PlayerState

internal class PositionFlowCollector (
    private val lastPosition: Ref.ObjectRef<Position?>,
    private val onPosition: (Position?) -> Unit,
) : FlowCollector<PlayerState> {

    override suspend fun emit(value: PlayerState) {
        val position = value.trackPlaybackPoint?.position
        // A missing position is reported as well, so observers can clear it
        if (lastPosition.element != position) {
            onPosition(position)
            // Stored after the callback, so repeated equal states, such as two null positions in a
            // row, trigger nothing.
            lastPosition.element = position
        }
    }
}

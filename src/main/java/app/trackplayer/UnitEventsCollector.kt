/*
 * Forwards a successfully loaded list of unit events to the onEvents callback; error results are
 * dropped without calling it.
 */
package app.trackplayer

import app.error.ApiError
import app.result.Either
import com.jalberix.bravaro.domain.entities.UnitEvent

internal class UnitEventsCollector(private val onEvents: (List<UnitEvent>) -> Unit) {

    suspend operator fun invoke(result: Either<ApiError, List<UnitEvent>>) {
        result.fold(
            {
            },
            { events ->
                onEvents(events)
            },
        )
    }

}

/*
 * Use case that returns the track repository's recentEvents property through executeUseCase2.
 */
package app.tracks.usecase

import app.data.TrackRepository
import app.result.UseCase

class UnitEventsLoader(private val tracksRepository: TrackRepository) : UseCase<Unit>() {

    fun loadUnitEvents() = executeUseCase2 { tracksRepository.recentEvents }
}

package app.geofence.usecase

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

/**
 * Creates an empty geofence group in the account's resource on the server and stores it:
 * `createGroup(name).execute { }`.
 */
class CreateGeoFencesGroupUseCase(
    private val geoFenceRepository: GeoFenceRepository,
    private val session: SessionLocal,
    private val name: String = ""
) : UseCase<GeoFencesGroup>() {

    operator fun invoke(name: String) = CreateGeoFencesGroupUseCase(geoFenceRepository, session, name)

    override suspend fun run(): Either<ApiError, GeoFencesGroup> =
        right(geoFenceRepository.createGroup(GeoFencesGroup(0L, session.accountId(), name, "", emptyList())))
}

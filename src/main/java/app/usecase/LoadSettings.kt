/*
 * Wraps SessionLocal.settings as a success; ApplyAppSettings and ForceClusteringUseCase write the
 * same settings through saveSettings.
 */
package app.usecase

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal
import com.jalberix.bravaro.domain.entities.Settings

/**
 * The user's app and map settings.
 */
class LoadSettings(
    private val sessionLocal: SessionLocal
) : UseCase<Settings>() {

    override suspend fun run(): Either<ApiError, Settings> = right(sessionLocal.settings)
}

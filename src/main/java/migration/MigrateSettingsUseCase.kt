package migration

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * Brings settings stored by an older version into the current form. This build stores its
 * settings in the only form it knows, so there is nothing to bring over.
 */
class MigrateSettingsUseCase : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> = right(Unit)
}

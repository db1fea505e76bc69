package app.usecase

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.settings.AppSettingsLocal

/**
 * Remembers that the unit info tooltip was dismissed, so it is not shown again.
 */
class SetDoNotShowInfoTooltipUseCase(
    private val appSettingsLocal: AppSettingsLocal
) : UseCase<Unit>() {

    override suspend fun run(): Either<ApiError, Unit> {
        appSettingsLocal.setSectionFlag(0L, IsNeedToShowInfoTooltipUseCase.INFO_TOOLTIP_DISMISSED, true)
        return right(Unit)
    }
}

package app.usecase

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.settings.AppSettingsLocal

/**
 * True until the user has dismissed the unit info tooltip (SetDoNotShowInfoTooltipUseCase).
 */
class IsNeedToShowInfoTooltipUseCase(
    private val appSettingsLocal: AppSettingsLocal
) : UseCase<Boolean>() {

    override suspend fun run(): Either<ApiError, Boolean> =
        right(!appSettingsLocal.hasSectionFlag(0L, INFO_TOOLTIP_DISMISSED))

    companion object {
        /** The flag, kept for no unit in particular (id 0). */
        const val INFO_TOOLTIP_DISMISSED = "info_tooltip_dismissed"
    }
}

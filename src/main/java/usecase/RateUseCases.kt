package usecase

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/** How long "ask me later" keeps the rate and survey dialogs away. */
internal const val ASK_LATER_PERIOD_MS = 7 * 24 * 60 * 60 * 1000L

/** True while the rate dialog may be offered: never declined for good, and not put off lately. */
class CheckRateMeDialogUseCase(private val prefs: StartPreferences) {
    operator fun invoke(): Boolean =
        !prefs.neverShowRate && System.currentTimeMillis() - prefs.rateLaterDate >= ASK_LATER_PERIOD_MS
}

/** Puts the rate dialog off ("ask me later") and counts how often that was chosen. */
class SetRateLaterDateUseCase(private val prefs: StartPreferences) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> {
        prefs.rateLaterDate = System.currentTimeMillis()
        prefs.rateLaterCount = prefs.rateLaterCount + 1
        return right(Unit)
    }
}

class SetNeverShowRateDialogUseCase(private val prefs: StartPreferences) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> {
        prefs.neverShowRate = true
        return right(Unit)
    }
}

/** How many times the rate dialog was put off. */
class GetLaterCountUseCase(private val prefs: StartPreferences) : UseCase<Int>() {
    override suspend fun run(): Either<ApiError, Int> = right(prefs.rateLaterCount)
}

/** True while the survey may be offered: never declined for good, and not put off lately. */
class CheckSurveyDialogUseCase(private val prefs: StartPreferences) {
    operator fun invoke(): Boolean =
        !prefs.neverShowSurvey && System.currentTimeMillis() - prefs.surveyLaterDate >= ASK_LATER_PERIOD_MS
}

class SetSurveyLaterDateUseCase(private val prefs: StartPreferences) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> {
        prefs.surveyLaterDate = System.currentTimeMillis()
        prefs.surveyLaterCount = prefs.surveyLaterCount + 1
        return right(Unit)
    }
}

class SetNeverShowSurveyDialogUseCase(private val prefs: StartPreferences) : UseCase<Unit>() {
    override suspend fun run(): Either<ApiError, Unit> {
        prefs.neverShowSurvey = true
        return right(Unit)
    }
}

class GetSurveyLaterCountUseCase(private val prefs: StartPreferences) : UseCase<Int>() {
    override suspend fun run(): Either<ApiError, Int> = right(prefs.surveyLaterCount)
}

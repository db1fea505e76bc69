package app.usecase

import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal

/**
 * The measure system of the current user's resource (0 metric, 1 US, 2 imperial).
 */
class GetCurrentResourceMeasureUseCase(
    private val session: SessionLocal
) : UseCase<Int>() {

    override suspend fun run(): Either<ApiError, Int> = right(session.getMeasure())
}

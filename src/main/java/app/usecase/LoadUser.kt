package app.usecase

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import com.jalberix.bravaro.domain.entities.AppUser
import kotlinx.coroutines.flow.Flow

/** The signed-in user, as one value of a flow: `loadUser().collect { }`. */
class LoadUser(
    private val sessionRepository: AppPreferences
) : UseCase<AppUser>() {

    operator fun invoke(): Flow<Either<ApiError, AppUser>> = executeUseCase2 { sessionRepository.currentUser }
}

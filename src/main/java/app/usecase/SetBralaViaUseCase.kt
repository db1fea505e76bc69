package app.usecase

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.InfoSectionItem

/**
 * Stores one unit-info section: the stored section of the same type (in any case) is replaced in place, a new
 * type is added at the end. `setBralaVia(item).execute { }`.
 */
class SetBralaViaUseCase(
    private val sessionRepository: AppPreferences,
    private val item: InfoSectionItem? = null
) : UseCase<Unit>() {

    operator fun invoke(item: InfoSectionItem): SetBralaViaUseCase = SetBralaViaUseCase(sessionRepository, item)

    override suspend fun run(): Either<ApiError, Unit> {
        val item = item ?: return right(Unit)
        val sections = sessionRepository.infoSectionItems
        // The unit info tab names its sections in lower case ("sensors"), the stored list as the section types (SENSORS).
        val same = { it: InfoSectionItem -> it.type.equals(item.type, ignoreCase = true) }
        sessionRepository.infoSectionItems = if (sections.any(same)) {
            sections.map { if (same(it)) item.copy(type = it.type) else it }
        } else {
            sections + item
        }
        return right(Unit)
    }
}

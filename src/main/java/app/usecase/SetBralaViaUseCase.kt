package app.usecase

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.InfoSectionItem

/**
 * Stores one unit-info section: the stored section of the same type is replaced in place, a new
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
        sessionRepository.infoSectionItems = if (sections.any { it.type == item.type }) {
            sections.map { if (it.type == item.type) item else it }
        } else {
            sections + item
        }
        return right(Unit)
    }
}

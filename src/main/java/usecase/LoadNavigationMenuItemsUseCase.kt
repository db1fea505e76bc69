/*
 * Reads the navigation menu items from the app preferences.
 */
package usecase

import app.data.AppPreferences
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.menu.NavigationMenuItem

/**
 * The navigation bar's items, in their stored order.
 */
class LoadNavigationMenuItemsUseCase(
    private val sessionRepository: AppPreferences
) : UseCase<List<NavigationMenuItem>>() {

    /**
     * There is no error path, so callers always get a Right.
     */
    override suspend fun run(): Either<ApiError, List<NavigationMenuItem>> =
        right(sessionRepository.getNavigationMenu())
}

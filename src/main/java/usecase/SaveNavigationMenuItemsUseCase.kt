/*
 * Stores the navigation menu items in the app preferences, then publishes MENU_UPDATED so
 * listeners reload the menu.
 */
package usecase

import app.data.AppPreferences
import app.error.ApiError
import app.event.EventPublisher
import app.event.EventType
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.menu.NavigationMenuItem

/**
 * Stores the navigation bar's items and tells the root screen to reload its menu:
 * `saveNavigationMenuItems.withItems(items).execute { }`.
 */
class SaveNavigationMenuItemsUseCase(
    private val sessionRepository: AppPreferences,
    private val eventPublisher: EventPublisher
) : UseCase<Unit>() {
    /**
     * Stays null until withItems is called, so withItems must come before execute.
     */
    private var items: List<NavigationMenuItem>? = null

    override suspend fun run(): Either<ApiError, Unit> {
        sessionRepository.setNavigationMenu(items!!)
        // Published only after the items are stored, so a listener that reads them gets the new
        // list.
        eventPublisher.publish(EventType.MENU_UPDATED)
        return right(Unit)
    }

    fun withItems(items: List<NavigationMenuItem>): SaveNavigationMenuItemsUseCase {
        this.items = items
        return this
    }
}

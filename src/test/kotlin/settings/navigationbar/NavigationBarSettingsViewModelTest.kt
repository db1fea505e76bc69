/*
 * Drives NavigationBarSettingsViewModel with its load and save use cases over a proxy
 * AppPreferences backed by the mutable stored list. Loading fills uiState from stored. Reorder
 * events move items around the separator, and saving writes the new list back into stored through
 * setNavigationMenu. settle polls until asynchronous loading or saving shows up.
 */
package settings.navigationbar

import android.os.Looper
import app.data.AppPreferences
import app.event.EventPublisher
import com.jalberix.bravaro.domain.entities.menu.NavigationMenuItem
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import usecase.LoadNavigationMenuItemsUseCase
import usecase.SaveNavigationMenuItemsUseCase

@RunWith(RobolectricTestRunner::class)
class NavigationBarSettingsViewModelTest {
    /**
     * Starts with ids 0, 6 and 1 shown and id 3 hidden.
     */
    private var stored = listOf(
        NavigationMenuItem(0, true), NavigationMenuItem(6, true), NavigationMenuItem(1, true), NavigationMenuItem(3, false)
    )

    /**
     * This fake also passes the call's arguments, so the setter can capture the list it is given.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a -> answer(m.name, a) } as T

    private val prefs = fake<AppPreferences> { name, args ->
        @Suppress("UNCHECKED_CAST")
        when (name) {
            "getNavigationMenu" -> stored
            "setNavigationMenu" -> { stored = args!![0] as List<NavigationMenuItem>; Unit }
            else -> null
        }
    }
    private val viewModel = NavigationBarSettingsViewModel(
        LoadNavigationMenuItemsUseCase(prefs),
        SaveNavigationMenuItemsUseCase(prefs, fake<EventPublisher> { _, _ -> Unit })
    )

    private fun settle(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("never settled")
    }

    private fun ids() = viewModel.uiState.value.navigationMenuItems.map { it.id }

    @Test
    fun dragAcrossTheSeparatorHidesATabAndSaveKeepsTheLockedOne() {
        viewModel.onUiEvent(NavigationBarSettingsUiEvent.LoadItemsEvent)
        settle { ids().isNotEmpty() }
        // shown tabs, the separator, hidden tabs; the locked settings tab is kept aside
        assertEquals(listOf(0, 1, -1, 3), ids())

        // Moving the separator from index 2 to index 3 leaves the list unchanged.
        viewModel.onUiEvent(NavigationBarSettingsUiEvent.ReorderNavigationMenuItem(2, 3))
        assertEquals(listOf(0, 1, -1, 3), ids())

        // Moving id 1 from index 1 to index 2 puts it below the separator, which hides it.
        viewModel.onUiEvent(NavigationBarSettingsUiEvent.ReorderNavigationMenuItem(1, 2))
        assertEquals(listOf(0, -1, 1, 3), ids())

        viewModel.onUiEvent(NavigationBarSettingsUiEvent.SaveItemsEvent)
        // The old stored list has 6 at index 1, so seeing id 1 there shows that the save has been
        // written.
        settle { stored.size == 4 && stored[1].id == 1 }
        // The saved list holds the shown id 0, then the hidden 1 and 3, and last the locked 6,
        // still shown.
        assertEquals(
            listOf(NavigationMenuItem(0, true), NavigationMenuItem(1, false), NavigationMenuItem(3, false), NavigationMenuItem(6, true)),
            stored
        )
    }
}

/*
 * Checks that a WhatsNewItemsProvider built on Robolectric's default test application returns null
 * from getItems.
 */
package whatsnew

import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WhatsNewItemsProviderTest {

    @Test
    fun anAppWithoutAWhatsNewListGivesNoItems() {
        assertNull(WhatsNewItemsProvider(RuntimeEnvironment.getApplication()).getItems())
    }
}

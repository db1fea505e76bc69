/*
 * Checks that AppSettingsDelegate.setPageSize writes the value that getLevel reads back, 42 here,
 * and leaves the theme stored in AppSettingsRepository unchanged.
 */
package app.settings

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSettingsDelegateTest {
    @Test
    fun pageSizeIsStoredAsThePageSizeNotTheTheme() {
        val local = AppSettingsRepository(RuntimeEnvironment.getApplication())
        val theme = local.getTheme()
        val delegate = AppSettingsDelegate(local)
        delegate.setPageSize(42)
        assertEquals(42, delegate.getLevel())
        assertEquals(theme, local.getTheme())
    }
}

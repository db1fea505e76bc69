/*
 * Lists the auto-lock choices, each carrying the string resource that labels it.
 */
package app.settings3

import androidx.annotation.StringRes
import br.rastreasul.rastreasul.R

enum class AutoLockMode(@StringRes val labelRes: Int) {
    DISABLED_WITH_CHARGING(R.string.settings_autolock_charging),
    DISABLED(R.string.settings_autolock_disabled),
    ENABLED(R.string.settings_autolock_enabled)
}

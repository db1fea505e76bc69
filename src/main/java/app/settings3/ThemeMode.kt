/*
 * Lists the theme choices (system, light, dark), each with its label's string resource.
 */
package app.settings3

import androidx.annotation.StringRes
import br.rastreasul.rastreasul.R

enum class ThemeMode(@StringRes val labelRes: Int) {
    SYSTEM(R.string.settings_theme_mode_system),
    LIGHT(R.string.settings_theme_mode_light),
    DARK(R.string.settings_theme_mode_dark)
}

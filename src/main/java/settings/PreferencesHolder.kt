/*
 * Wraps an AppPreferences instance as an ExpirationLocal, adding no members of its own.
 */
package settings

import expiration.ExpirationLocal
import prefs.AppPreferences

class PreferencesHolder(
    private val prefs: AppPreferences
) : ExpirationLocal

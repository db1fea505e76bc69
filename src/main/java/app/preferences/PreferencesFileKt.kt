package app.preferences

import android.content.Context
import java.io.File

/**
 * The name gets the ".preferences_pb" suffix, e.g. "settings" becomes "settings.preferences_pb".
 */
public fun Context.preferencesFile(name: String): File = y3.a_2.a(this, "$name.preferences_pb")

/*
 * Maps a store name to its DataStore file with a .preferences_pb suffix.
 */
package app.preferences

import androidx.datastore.dataStoreFile
import android.content.Context
import java.io.File

public fun Context.preferencesFile(name: String): File = dataStoreFile("$name.preferences_pb")

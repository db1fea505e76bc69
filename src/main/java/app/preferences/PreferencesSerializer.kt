package app.preferences

import androidx.datastore.preferences.protobuf.b0_2

import java.io.IOException
import java.io.InputStream

public class PreferencesSerializer {
    public companion object {
        @Throws(IOException::class)
        fun readFrom(input: InputStream): PreferenceMap {
            try {
                return PreferenceMap.parseFrom(input)
            } catch (exception: b0_2) {
                // Protobuf parse failures are rethrown as z3.a_2, with the original exception kept
                // as the cause.
                throw z3.a_2("Unable to parse preferences proto.", exception)
            }
        }
    }
}

/*
 * Parses a preferences protobuf map from a stream, turning malformed input into DataStore's
 * CorruptionException so a corruption handler can act on it.
 */
package app.preferences

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto.PreferenceMap
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException

import java.io.IOException
import java.io.InputStream

public class PreferencesSerializer {
    public companion object {
        /**
         * Only InvalidProtocolBufferException is converted; other IOExceptions from the stream
         * pass through as declared.
         */
        @Throws(IOException::class)
        fun readFrom(input: InputStream): PreferenceMap {
            try {
                return PreferenceMap.parseFrom(input)
            } catch (exception: InvalidProtocolBufferException) {
                // Protobuf parse failures are rethrown as CorruptionException, with the original exception kept
                // as the cause.
                throw CorruptionException("Unable to parse preferences proto.", exception)
            }
        }
    }
}

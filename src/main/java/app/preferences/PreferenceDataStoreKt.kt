/*
 * Builds a property delegate that supplies a preferences DataStore. By default there is no
 * corruption handler and no migrations, and the scope runs on Dispatchers.Default with a
 * SupervisorJob so one failed child does not cancel the others.
 */
package app.preferences

import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import android.content.Context
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Without an explicit scope, each call creates a new scope.
 */
public fun createPreferencesDataStore(
    name: String,
    serializer: ReplaceFileCorruptionHandler<Preferences>? = null,
    produceMigrations: (Context) -> List<DataMigration<Preferences>> = { emptyList() },
    scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob()),
): ReadOnlyProperty<Context, DataStore<Preferences>> = PreferenceDataStoreDelegate(name, serializer, produceMigrations, scope)

package app.preferences

import android.content.Context
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The default scope uses a SupervisorJob, so one failed child coroutine does not cancel others
 * sharing that scope.
 */
public fun createPreferencesDataStore(
    name: String,
    serializer: a4.b_2<c4.d_2>? = null,
    produceMigrations: (Context) -> List<z3.d_2<c4.d_2>> = { emptyList() },
    scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob()),
): ReadOnlyProperty<Context, z3.f_2<c4.d_2>> = PreferenceDataStoreDelegate(name, serializer, produceMigrations, scope)

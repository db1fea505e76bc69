package app.preferences

import android.content.Context
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

class PreferenceDataStoreDelegate(
    private val name: String,
    private val serializer: a4.b_2<c4.d_2>?,
    private val produceMigrations: (Context) -> List<z3.d_2<c4.d_2>>,
    private val scope: CoroutineScope,
) : ReadOnlyProperty<Context, z3.f_2<c4.d_2>> {
    /**
     * Volatile so the unlocked fast-path read in getValue sees a store published by another
     * thread.
     */
    @Volatile
    private var cachedStore: z3.f_2<c4.d_2>? = null

    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): z3.f_2<c4.d_2> {
        return cachedStore ?: synchronized(lock) {
            // Checked again under the lock so two threads passing the first null check create only
            // one store.
            if (cachedStore == null) {
                // The application context keeps the cached store from holding onto the caller's
                // context.
                val applicationContext = thisRef.applicationContext
                cachedStore = c4.c_2.a(
                    serializer,
                    produceMigrations(applicationContext),
                    scope,
                    { applicationContext.preferencesFile(name) }
                )
            }

            cachedStore!!
        }
    }
}

package initializers

/**
 * Encapsulates a set of initializers and runs them one by one
 */
class CompositeInitializer(private val initializers: Set<Initializer>) : Initializer {

    override fun initialize() {
        // Runs in the set's iteration order. An exception from one initializer skips the rest.
        initializers.forEach {
            it.initialize()
        }
    }
}

package initializers

/**
 * Interface for components that need one-time setup
 */
interface Initializer {
    /**
     * Performs this component's setup. CompositeInitializer runs several of these in turn.
     */
    fun initialize()
}

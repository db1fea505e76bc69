package app.ui2

/**
 * An event that screens send through MainActivity's navigationState (EventDispatcher) to the
 * EventListeners registered there.
 */
interface AppModule

package events

/**
 * The server's event subscription calls.
 */
interface EventsApi

package app.events

/**
 * The server's event calls (unit tracks and events of an interval).
 */
interface EventsRemote

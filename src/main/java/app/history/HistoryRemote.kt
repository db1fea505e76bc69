package app.history

/**
 * The server's history calls (a unit's trips and history figures of an interval).
 */
interface HistoryRemote

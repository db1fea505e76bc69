package app.batch

/**
 * The server's batched unit and session calls (unit flags, monitoring lists, data after sign-in).
 */
interface BatchRemote

package app.user

/**
 * The server's user calls.
 */
interface UserRemote

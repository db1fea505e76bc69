package expiration

/**
 * The server's account expiration calls.
 */
interface ExpirationApi

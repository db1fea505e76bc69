package expiration

/**
 * Local side of the account-expiration data; ExpirationInteractor takes it beside the remote
 * source.
 */
interface ExpirationLocal

package expiration

import app.remote.RemoteHttpClient

/**
 * The server's account expiration calls over the HTTP client.
 */
class ExpirationApiImpl(private val client: RemoteHttpClient) : ExpirationApi

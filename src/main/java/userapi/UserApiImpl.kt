package userapi

import app.remote.RemoteHttpClient

/**
 * The server's user calls over the HTTP client.
 */
class UserApiImpl(private val client: RemoteHttpClient) : UserApi

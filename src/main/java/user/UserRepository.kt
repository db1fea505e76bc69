package user

import app.user.UserRemote
import network.UrlHelper
import userapi.UserApi

/**
 * The server's user calls, made through the user API.
 */
class UserRepository(
    private val userApi: UserApi,
    private val urlHelper: UrlHelper
) : UserRemote

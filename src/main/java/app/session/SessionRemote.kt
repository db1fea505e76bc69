package app.session

import app.remote.Result
import com.jalberix.bravaro.remote.model.Session

/**
 * The server's session calls that the session repository makes: sign-in by token and sign-out.
 */
interface SessionRemote {
    fun loginToken(endpoint: String, paramsJson: String): Result<Session>

    fun logout(endpoint: String, sid: String): Result<Unit>
}

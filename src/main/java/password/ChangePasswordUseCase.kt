/*
 * Sends the password change as one form post and emits a single Either on a flow that runs on the
 * IO dispatcher. The JSON params carry the user id and both passwords, and the session id travels
 * beside them as its own form field.
 */
package password

import app.config.ServerSettings
import app.error.ApiError
import app.remote.ErrorParser
import app.remote.RemoteHttpClient
import app.result.Either
import app.result.left
import app.result.right
import app.session.SessionLocal
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Changes the signed-in user's password on the server (svc user/update_password). A refusal that
 * names its reason comes back as ApiError.Coded(reason); a failed call as NetworkError.
 */
class ChangePasswordUseCase(
    private val client: RemoteHttpClient,
    private val sessionLocal: SessionLocal
) {

    fun execute(currentPassword: String, newPassword: String): Flow<Either<ApiError, Unit>> = flow {
        // Any exception while building or sending the request is reported as NetworkError, the
        // same result a non-success HTTP status gives.
        val result: Either<ApiError, Unit> = try {
            val params = JsonObject().apply {
                addProperty("userId", sessionLocal.userId())
                addProperty("oldPassword", currentPassword)
                addProperty("newPassword", newPassword)
            }
            val query = RemoteHttpClient.QueryParams().apply {
                addParam("svc", "user/update_password")
                addParam("params", params.toString())
                addParam("sid", sessionLocal.sid())
            }
            val response = client.postForm("${ServerSettings.baseUrl}/bravaro/ajax.html", query)
            // The body is checked for an error only after a successful status; when no error is
            // found, the change counts as accepted.
            val error = if (response.isSuccessful) ErrorParser.parseErrorFromResponse(response) else null
            when {
                !response.isSuccessful -> left(ApiError.NetworkError)
                error == null -> right(Unit)
                // A parsed error with an empty message becomes Generic rather than Coded.
                error.message.isNotEmpty() -> left(ApiError.Coded(error.message))
                else -> left(ApiError.Generic)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            left(ApiError.NetworkError)
        }
        emit(result)
    }.flowOn(Dispatchers.IO)
}

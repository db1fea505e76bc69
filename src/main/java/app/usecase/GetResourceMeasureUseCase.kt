/*
 * Posts a core/search_item request to the ajax endpoint, carrying the resource id, flags 1 and the
 * session's sid. It then reads mu from the item object of the JSON reply.
 */
package app.usecase

import app.config.ServerSettings
import app.error.ApiError
import app.remote.RemoteHttpClient
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import app.session.SessionLocal
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The measure system ("mu") of one resource, asked from the server:
 * `getResourceMeasure(resourceId).execute { }`.
 */
class GetResourceMeasureUseCase(
    private val client: RemoteHttpClient,
    private val session: SessionLocal,
    private val resourceId: Long = 0L
) : UseCase<Int>() {

    /**
     * Keeps the same client and session, so the new instance differs only in the resource id.
     */
    operator fun invoke(resourceId: Long) = GetResourceMeasureUseCase(client, session, resourceId)

    override suspend fun run(): Either<ApiError, Int> {
        val params = RemoteHttpClient.QueryParams()
        params.addParam("svc", "core/search_item")
        params.addParam("params", JsonObject().apply {
            addProperty("id", resourceId)
            addProperty("flags", 1)
        }.toString())
        params.addParam("sid", session.sid())
        val response = client.postForm(ServerSettings.baseUrl + "/bravaro/ajax.html", params)
        // A failed status closes the response and gives NetworkError; the body is not read.
        if (!response.isSuccessful) {
            response.close()
            return left(ApiError.NetworkError)
        }
        val reply = JsonParser.parseString(response.body?.string().orEmpty())
        // A reply that is not an object, or that has no object under item, gives NoData; an item
        // with no mu key gives 0.
        val item = reply.takeIf { it.isJsonObject }?.asJsonObject?.get("item")
            ?.takeIf { it.isJsonObject }?.asJsonObject ?: return left(ApiError.NoData)
        return right(item.get("mu")?.asInt ?: 0)
    }
}

/*
 * Wraps a remote video-files HTTP API behind VideoFilesApi, building every URL from
 * ServerSettings.baseUrl and running each call inside executeSafely from ApiCaller. Methods that
 * send the caller's baseUrl put it in the query URL-encoded, and they pass the token with every
 * request. Non-successful responses go to throwForResponse, while successful bodies are checked
 * with ErrorParser before being turned into a Result. createShareLink first creates a stream, then
 * hands its id to getStreamLink, which polls until the server returns a usable link.
 */
package app.video2

import app.config.ServerSettings
import app.remote.ApiCaller
import app.remote.ErrorParser
import app.remote.RemoteHttpClient
import app.remote.Result
import app.bravaro.parse.parseJson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.repository.video.VideoFilesData
import com.jalberix.bravaro.remote.model.Error

class VideoRemoteClient(private val client: RemoteHttpClient) : ApiCaller(), VideoFilesApi {

    /**
     * The time range goes into the query unchanged, and a successful body is turned into the file
     * list by parseVideoFiles.
     */
    override fun fetchVideoFiles(baseUrl: String, unitId: Long, timeFrom: Long, timeTo: Long, token: String): Result<List<VideoFilesData>> = executeSafely {
        val encodedBaseUrl = java.net.URLEncoder.encode(baseUrl, "utf-8")
        val response = client.get("${ServerSettings.baseUrl}/v1/files/$unitId?time_from=$timeFrom&time_to=$timeTo&base_url=$encodedBaseUrl", token = token)

        if (response.isSuccessful) {
            parseVideoFiles(response)
        } else {
            throwForResponse(response)
        }
    }

    /**
     * Sends one DELETE per name, in list order, with each name placed into the path as given; an
     * empty list sends nothing and reaches the final Result(Unit).
     */
    override fun removeFiles(baseUrl: String, fileNames: List<String>, unitId: Long, token: String): Result<Unit> = executeSafely {
        val responses = mutableListOf<Result<Unit>>()

        for (fileName in fileNames) {
            val response = client.delete("${ServerSettings.baseUrl}/v1/files/$unitId/$fileName", token = token)

            if (response.isSuccessful) {
                val json = response.body?.parseJson()
                val error = ErrorParser.parseError(json)
                // A body-level error is recorded, but the loop goes on to the remaining files.
                responses.add(if (error != null) Result(error) else Result(Unit))

                // Once every file has been handled, report the first error, if any.
                if (responses.size == fileNames.size) {
                    // With three names where only the second body carries an error, this runs
                    // after the third DELETE and returns the second file's Result.
                    return@executeSafely responses.find { it.error != null } ?: Result(Unit)
                }
            } else {
                throwForResponse(response)
            }
        }

        Result(Unit)
    }

    /**
     * Channel, start time and duration go in the query, while the body carries a one-element
     * "tags" array that repeats them with event_time and type.
     */
    override fun updateFileSettings(baseUrl: String, fileId: Long, tag: String, channelId: Int, eventTime: Double, startTime: Double, duration: Int, token: String): Result<Unit> = executeSafely {
        val encodedBaseUrl = java.net.URLEncoder.encode(baseUrl, "utf-8")
        val url = "${ServerSettings.baseUrl}/v1/files/$fileId?cha_n=$channelId&time=$startTime&duration=$duration&base_url=$encodedBaseUrl"
        val requestBody = JsonObject()
        val tagsList = JsonArray()
        val tagsModel = JsonObject()

        tagsModel.addProperty("duration", duration)
        tagsModel.addProperty("event_time", eventTime)
        // The flag is always sent as 1 by this method.
        tagsModel.addProperty("manual", 1)
        tagsModel.addProperty("start_time", startTime)
        tagsModel.addProperty("type", tag)
        tagsList.add(tagsModel)
        requestBody.add("tags", tagsList)

        val response = client.postJson(url, requestBody, token)

        if (response.isSuccessful) {
            val json = response.body?.parseJson()
            val error = ErrorParser.parseError(json)
            if (error != null) {
                Result(error)
            } else {
                Result(Unit)
            }
        } else {
            throwForResponse(response)
        }
    }

    override fun createShareLink(timestamp: Long?, baseUrl: String, fileId: Long, channelId: Int, token: String): Result<String> = executeSafely {
        val encodedBaseUrl = java.net.URLEncoder.encode(baseUrl, "utf-8")
        // A null timestamp asks for time=live; 42 would send time=42.
        val timeLabel = timestamp?.toString() ?: "live"
        val url = "${ServerSettings.baseUrl}/v1/streams/$fileId?cha_n=$channelId&substream=1&time=$timeLabel&base_url=$encodedBaseUrl"
        val response = client.postForm(url, token = token)
        val json = response.body?.parseJson()
        val streamId: String

        if (response.isSuccessful) {
            val error = ErrorParser.parseError(json)
            if (error != null) {
                Result(error)
            } else {
                // Only the first entry's stream_id is used; without a "streams" key the id stays
                // "" and getStreamLink is still called.
                streamId = if (json!!.isJsonObject && json.asJsonObject.has("streams")) {
                    val streams = json.asJsonObject["streams"].asJsonArray
                    streams.first().asJsonObject["stream_id"].asString
                } else {
                    ""
                }

                // The nested call's Result becomes this block's value.
                getStreamLink(baseUrl, fileId, streamId, token)
            }
        } else {
            throwForResponse(response)
        }
    }

    fun getStreamLink(baseUrl: String, fileId: Long, streamId: String, token: String): Result<String> = executeSafely {
        val encodedBaseUrl = java.net.URLEncoder.encode(baseUrl, "utf-8")
        val url = "${ServerSettings.baseUrl}/v1/streams/$fileId/$streamId?base_url=$encodedBaseUrl"
        val response = client.get(url, token = token)
        val json = response.body?.parseJson()
        // Stays "" when the body has no "streams" key, which leads to the polling branch below.
        var streamLink = ""

        if (response.isSuccessful) {
            val error = ErrorParser.parseError(json)
            if (error != null) {
                Result(error)
            } else {
                if (json!!.isJsonObject && json.asJsonObject.has("streams")) {
                    val streams = json.asJsonObject["streams"].asJsonArray
                    if (streams.size() == 0) {
                        // An empty streams array ends the call with a default Error instead of
                        // polling.
                        return@executeSafely Result(Error())
                    }
                    streamLink = streams.first().asJsonObject["stream_link"].asString
                }

                when {
                    streamLink.contains(".m3u8") -> {
                        // The playlist link is relative, so for fileId 7, streamId "s1" and link
                        // "index.m3u8" this gives .../v1/streams/7/s1/index.m3u8.
                        val streamUrl = "${ServerSettings.baseUrl}/v1/streams/$fileId/$streamId/$streamLink"
                        Result(streamUrl)
                    }

                    streamLink.contains("redirect_me") -> {
                        val streamUrl = "${ServerSettings.baseUrl}/v1/streams/$fileId/$streamId/$streamLink"
                        // The same URL is requested, and the redirect target is returned instead
                        // of the URL itself.
                        val location = client.getRedirectLocation(streamUrl, token = token)
                        Result(location)
                    }

                    else -> {
                        // Stream is not ready yet: wait and poll again.
                        Thread.sleep(1500)
                        // Blocks the calling thread for 1.5 s per round and recurses with the same
                        // arguments; there is no retry count, so it continues until a recognized
                        // link, a body error or a failing response.
                        getStreamLink(baseUrl, fileId, streamId, token)
                    }
                }
            }
        } else {
            throwForResponse(response)
        }
    }
}

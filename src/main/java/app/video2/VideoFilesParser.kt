/*
 * Turns an HTTP response into a list of VideoFilesData, or into a Result carrying an error
 * message. The body is parsed as JSON and checked by ErrorParser first, and only then is the
 * "files" object walked. Each array value under it holds file objects, and each file's url and
 * tags array become one entry. Values under "files" that are not arrays are skipped.
 */
package app.video2

import okhttp3.Response as HttpResponse
import app.bravaro.parse.mapIfPresent
import app.bravaro.parse.parseJson
import app.bravaro.parse.readFlag
import app.remote.ErrorParser
import app.remote.Result
import com.jalberix.bravaro.data.repository.video.VideoFilesData
import com.jalberix.bravaro.data.repository.video.VideoFilesTagsData

fun parseVideoFiles(response: HttpResponse): Result<List<VideoFilesData>> {
    val root = response.body?.parseJson()
    // An error message returns early, so the file and tag reading below runs only on a response
    // where ErrorParser found none.
    ErrorParser.parseError(root)?.let { return Result(errorMessage = it) }

    val filesMap = root!!.asJsonObject.mapIfPresent("files") { it.asJsonObject }!!
    val result = mutableListOf<VideoFilesData>()
    filesMap.entrySet().forEach { (_, files) ->
        if (!files.isJsonArray) return@forEach
        files.asJsonArray.forEach { file ->
            val url = file.asJsonObject.get("url").asString
            val tags = mutableListOf<VideoFilesTagsData>()
            file.asJsonObject.get("tags").asJsonArray.forEach { tag ->
                tags += VideoFilesTagsData().apply {
                    val tagObj = tag.asJsonObject
                    startTime = tagObj.mapIfPresent("start_time") { it.asLong }
                    type = tagObj.mapIfPresent("type") { it.asString }
                    // event_time is read as a double and then cut to a Long, so 12.9 becomes 12.
                    eventTime = tagObj.mapIfPresent("event_time") { it.asDouble }?.toLong()
                    duration = tagObj.mapIfPresent("duration") { it.asLong }
                    manual = tagObj.mapIfPresent("manual") { it.asInt }
                    channelNumber = tagObj.mapIfPresent("cha_n") { it.asInt }
                    dur = tagObj.mapIfPresent("dur") { it.asLong }
                    size = tagObj.mapIfPresent("size") { it.asLong }
                    starred = tagObj.readFlag("starred")
                    // Only &lt; and &gt; are unescaped; any other entity stays as received.
                    name = tagObj.mapIfPresent("name") { value ->
                        value.asString.replace("&lt;", "<").replace("&gt;", ">")
                    }
                }
            }
            // One entry for each file, holding all its tags.
            result += VideoFilesData(url, tags)
        }
    }
    return Result(success = result)
}

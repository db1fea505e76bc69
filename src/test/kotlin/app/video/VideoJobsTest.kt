/*
 * Runs the video use cases and presenters against the stub server over real HTTP. A session is
 * opened when the instance is built, and interface dependencies are reflective proxies that answer
 * by method name. The result helper turns callback-based tasks into plain return values by polling
 * the main looper until the callback fires. Tests cover stream links, parsing a files answer,
 * deleting files through VideoFilesPresenterImpl and saving a clip through VideoUnitPresenter.
 * Each effect is checked by rereading the day's file list from the server.
 */
package app.video

import android.os.Looper
import app.config.ServerSettings
import app.data.AnalyticsTracker
import app.data.AppPreferences
import app.data.UnitRepository
import app.error.ApiError
import app.event.EventManager
import app.model.UnitModel
import app.model.VideoFile
import app.remote.RemoteHttpClient
import app.result.Either
import app.session.SessionLocal
import app.usecase.AnalyticsPostEvent
import app.usecase.GetVideoUnitForMapUseCase
import app.usecases.GetPositionUseCase
import app.usecases.GetVideoStreamUseCase
import app.usecases.LoadVideoTask
import app.usecases.SaveVideoFilesTask
import app.usecases.SaveVideoSettingsTask
import app.video2.VideoRemoteClient
import app.video2.parseVideoFiles
import app.videofiles2.VideoFilesPresenterImpl
import app.videofiles2.VideoFilesView2
import bravaro.remote.session.SessionApiImpl
import com.jalberix.bravaro.domain.entities.video.VideoFilesDomain
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BravaroStubServer
import java.lang.reflect.Proxy

/** The video jobs' data paths: stream links, the files of a day, deleting them and saving a clip. */
@RunWith(RobolectricTestRunner::class)
class VideoJobsTest {
    private val server = BravaroStubServer()
    /**
     * Setting ServerSettings.baseUrl points any code that reads it at this server.
     */
    private val url = server.start().also { ServerSettings.baseUrl = it }
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    /**
     * JUnit builds a new instance for each test, so each test logs in to its own freshly started
     * server.
     */
    private val sid = SessionApiImpl(http).loginWithAuthHash(url, "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}").value!!.sessionId
    /**
     * The session proxy answers the method named sid with the session id and every other call with
     * null.
     */
    private val session = answering<SessionLocal> { if (it == "sid") sid else null }
    /**
     * The preferences proxy returns the server url from getMapStyle and null from everything else.
     */
    private val prefs = answering<AppPreferences> { if (it == "getMapStyle") url else null }
    private val repository = VideoRepositoryImpl(VideoRemoteClient(http), session)
    /** The stand-in's cameras recorded their files yesterday (UTC). */
    private val day = (System.currentTimeMillis() / 1000 / 86400 - 1) * 86400

    @After
    fun stop() = server.stop()

    /**
     * Builds a java.lang.reflect.Proxy for the interface T whose every method returns
     * answer(method name), ignoring the arguments.
     */
    private inline fun <reified T> answering(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    /**
     * Polls for up to ten seconds, idling the main looper between checks so that posted callbacks
     * run. On timeout it returns quietly, and the caller's assertions then fail.
     */
    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Starts a task with a callback that stores its answer, then waits with until. If nothing
     * arrives within ten seconds, the !! throws.
     */
    private fun <R> result(start: ((Either<ApiError, R>) -> Unit) -> Unit): Either<ApiError, R> {
        var result: Either<ApiError, R>? = null
        start { result = it }
        until { result != null }
        return result!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun files(unitId: Long) = (result<Any> {
        LoadVideoTask(repository, answering<UnitRepository> { null }, prefs).withParams(unitId, day, day + 86400).execute(it)
    } as Either.Right).r as List<VideoFilesDomain>

    /**
     * Keeps the last file list and spinner state the presenter pushed.
     */
    private class FilesView : VideoFilesView2 {
        var shown: List<VideoFile>? = null
        var progress: Boolean? = null
        override fun setFiles(list: List<VideoFile>?) { shown = list }
        override fun setDeleteProgressVisible(visible: Boolean) { progress = visible }
    }

    /**
     * Each presenter gets its own EventManager and shows the given items for unit 201.
     */
    private fun filesPresenter(view: FilesView, items: List<VideoFile>) =
        VideoFilesPresenterImpl(EventManager(), SaveVideoFilesTask(repository, prefs)).apply {
            attachView(view)
            showUnitFiles(UnitModel(201, "Truck 01"), items)
        }

    @Test
    fun liveStreamLinkComesFromTheVideoServiceAndAnUnknownUnitFails() {
        val useCase = GetVideoStreamUseCase(repository, prefs)
        val link = (result { useCase.withDefaults(201, 1).execute(it) } as Either.Right).r
        // The link is passed as the assertion message, so it is printed if the check fails.
        assertTrue(link, link.startsWith("$url/v1/streams/201/") && link.endsWith("/index.m3u8"))

        // Unit 999 is answered with a Left.
        assertTrue(result { useCase.withDefaults(999, 1).execute(it) } is Either.Left)
    }

    @Test
    fun aFileIsListedOnceWithAllItsTagsAndAFileWithoutTagsStays() {
        // File a has two tags and b has none. Both must come out exactly once, b with an empty tag
        // list.
        val body = """{"files":{"201":[{"url":"a","tags":[{"name":"x"},{"name":"y"}]},{"url":"b","tags":[]}]}}"""
        val response = Response.Builder().request(Request.Builder().url(url).build()).protocol(Protocol.HTTP_1_1)
            .code(200).message("OK").body(body.toResponseBody()).build()
        assertEquals(listOf("a" to 2, "b" to 0), parseVideoFiles(response).value!!.map { it.url to it.tags.size })
    }

    @Test
    fun selectedFilesOfTheDayAreDeletedAndTheRestStay() {
        // Only the first file is selected. Each VideoFile uses the file url both as its name and
        // as its single part.
        val items = files(201).mapIndexed { i, f -> VideoFile(f.url, listOf(VideoFile.File(f.url)), isSelected = i == 0) }
        assertEquals(3, items.size)
        val view = FilesView()
        filesPresenter(view, items).requestDeleteSelected(items)
        // The presenter turns the spinner off when the delete ends, and only then is the shown
        // list read.
        until { view.progress == false }

        assertEquals(items.drop(1), view.shown)
        // The server's list for the day matches the kept names, so the first file was removed
        // there too.
        assertEquals(items.drop(1).map { it.name }.sorted(), files(201).map { it.url }.sorted())
    }

    @Test
    fun aFailedDeleteHidesTheSpinnerAndKeepsTheList() {
        // A selected file whose url is not among the three files the server holds for unit 201.
        // The asserts show the delete leaves both the shown list and the server's list unchanged.
        val gone = VideoFile("x", listOf(VideoFile.File("$url/v1/files/201/missing.mp4")), isSelected = true)
        val view = FilesView()
        filesPresenter(view, listOf(gone)).requestDeleteSelected(listOf(gone))
        until { view.progress == false }

        assertEquals(false, view.progress)
        assertEquals(listOf(gone), view.shown)
        assertEquals(3, files(201).size)
    }

    @Test
    fun aSavedClipBecomesAFileAndTheScreenSaysItIsBeingSaved() {
        val shown = mutableListOf<String>()
        // The view records showEmpty as "being saved" and showContent as "could not save"; the
        // test waits for the first call only.
        val view = object : TimelineListener {
            override fun setUnit(unit: UnitModel) {}
            override fun showContent() { shown += "could not save" }
            override fun showEmpty() { shown += "being saved" }
        }
        // A tracker whose methods do nothing, so analytics calls have no effect.
        val tracker = object : AnalyticsTracker {
            override fun logEvent(event: com.jalberix.bravaro.domain.entities.AnalyticsEvent) {}
            override fun setLogin(login: String) {}
            override fun clear() {}
        }
        val presenter = VideoUnitPresenter(
            GetVideoUnitForMapUseCase(prefs), session, EventManager(), GetPositionUseCase(answering<UnitRepository> { null }),
            SaveVideoSettingsTask(repository, prefs), AnalyticsPostEvent(tracker)
        )
        presenter.attachView(view)
        // 600 * 60 = 36000 seconds, ten hours into the day. The same value is passed twice to
        // onVideoSelected, followed by 20.
        val start = (day + 600 * 60).toDouble()
        presenter.onVideoSelected(203, 1, "manual", start, start, 20)
        until { shown.isNotEmpty() }

        assertEquals(listOf("being saved"), shown)
        // The clip appears among unit 203's files, named from "manual" and the start time in
        // seconds, day + 36000.
        assertTrue(files(203).any { it.url.endsWith("/manual_${day + 600 * 60}.mp4") })
    }
}

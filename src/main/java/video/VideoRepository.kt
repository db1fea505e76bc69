package video

import app.video.VideoRemote
import app.video2.VideoFilesApi
import network.UrlHelper

/**
 * The video service's file calls, made through the video files API.
 */
class VideoRepository(
    private val videoFilesApi: VideoFilesApi,
    private val urlHelper: UrlHelper
) : VideoRemote, VideoFilesApi by videoFilesApi

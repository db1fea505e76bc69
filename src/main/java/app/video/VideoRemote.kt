package app.video

import app.video2.VideoFilesApi

/**
 * The video service's file calls as the video repository makes them.
 */
interface VideoRemote : VideoFilesApi

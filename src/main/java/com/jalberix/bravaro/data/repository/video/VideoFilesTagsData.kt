package com.jalberix.bravaro.data.repository.video

/**
 * A tag of a video file: when and why it was recorded, its channel, length, size and name.
 * Fields the server leaves out stay null.
 */
class VideoFilesTagsData {
    var startTime: Long? = null
    var type: String? = null
    var eventTime: Long? = null
    var duration: Long? = null
    var manual: Int? = null
    var channelNumber: Int? = null
    var dur: Long? = null
    var size: Long? = null
    var starred: Boolean? = null
    var name: String? = null
}

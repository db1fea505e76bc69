package com.jalberix.bravaro.data.model

/**
 * A built track: what the server says of it, its events by kind ("trips", "lls", "speedings"),
 * the speedings over a fixed limit and the registered events.
 */
data class TracksData(
    val tracksInfo: TracksInfo,
    val llsAndSpeedingEvents: Map<String, List<Event>>?,
    val fixedSpeedings: List<Event>?,
    val registeredEvents: List<Event>?
)

package com.jalberix.bravaro.data.model

import app.history.TimeInterval

/**
 * What the server gives for a unit's history: fuel, speeding and ignition events, trips taken as
 * speedings, registered events, the trips of the day for the totals and the fuel consumptions of
 * each trip interval.
 */
data class HistoryData(
    val llsAndSpeedingAndIgnitionEvents: List<Event>?,
    val tripsAsSpeedings: List<Event>?,
    val registeredEvents: List<Event>?,
    val tripsByDayIntervalForTotal: List<Event>?,
    val fuelConsumptionsByIntervals: List<Pair<TimeInterval, List<Event>>>?
)

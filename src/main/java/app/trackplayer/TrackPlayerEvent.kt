package app.trackplayer

/** One-off events of the track player for its host screen (the view model's eventsFlow). */
sealed interface TrackPlayerEvent

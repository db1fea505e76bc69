package track.ui

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import br.rastreasul.rastreasul.R

/** One marker row of the track setup: the marker type with its icon and title. */
data class TrackListItem(
    val type: TrackEventType,
    @DrawableRes val icon: Int,
    @StringRes val title: Int,
)

/** The marker rows the setup screen offers, in the order shown. */
fun trackListItems(context: Context): List<TrackListItem> = allTypes(context)

/** Every marker type the user can choose. */
fun allTypes(context: Context): List<TrackListItem> = listOf(
    TrackListItem(TrackEventType.PARKING, R.drawable.ic_track_map_event_parking, R.string.event_text_parking),
    TrackListItem(TrackEventType.SPEEDING, R.drawable.ic_track_map_event_speedings, R.string.speeding),
    TrackListItem(TrackEventType.FUEL_FILLING, R.drawable.ic_track_map_event_fuel_filling, R.string.event_text_fueling),
    TrackListItem(TrackEventType.FUEL_DRAINS, R.drawable.ic_track_map_event_fuel_drain, R.string.event_text_theft),
    TrackListItem(TrackEventType.REGISTERED_EVENTS, R.drawable.ic_track_marker_parameter_in_message, R.string.registered_events),
)

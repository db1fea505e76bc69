package unitcard.types

import br.rastreasul.rastreasul.R

/** The indicators a unit card can show, in the card's order; [id] is the stored value. */
enum class IndicatorType(val id: Int, val titleRes: Int) {
    SPEED(0, R.string.unit_card_indicator_speed),
    IGNITION(1, R.string.unit_card_indicator_ignition),
    MOTION_AND_PARKING_START_TIME(2, R.string.unit_card_indicator_parking_start_time),
    MOTION_AND_PARKING_DURATION(3, R.string.unit_card_indicator_parking_duration),
    MILEAGE_IN_CURRENT_TRIP(4, R.string.unit_card_indicator_trip_mileage),
    FUEL_LEVEL(5, R.string.unit_card_indicator_fuel_level);

    companion object {
        fun fromId(id: Int): IndicatorType? = values().firstOrNull { it.id == id }
    }
}

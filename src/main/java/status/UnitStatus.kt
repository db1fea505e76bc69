package status

import java.io.Serializable

/** The states the units dashboard counts units by. */
enum class UnitStatus : Serializable {
    ONLINE,
    OFFLINE,
    NO_MESSAGES,
    NO_CURRENT_DATA,
    DATA_DETERMINED_BY_LBS,
    STATIONARY_IGNITION_ON,
    MOVING,
    STATIONARY
}

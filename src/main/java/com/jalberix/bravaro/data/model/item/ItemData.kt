package com.jalberix.bravaro.data.model.item

/**
 * An item (unit) whose fields can be updated one by one; notNullFields names the fields that
 * carry a value.
 */
abstract class ItemData {
    abstract val id: Long

    abstract val notNullFields: Map<Field, Any?>

    enum class Field {
        UID,
        NAME,
        HARDWARE,
        FIRST_PHONE,
        SECOND_PHONE,
        ICON_URL,
        CHANGE_ICON_COUNTER,
        USER_ACCESS_LEVEL,
        MEASURE_SYSTEM,
        POSITION,
        MILEAGE_COUNTER,
        ENGINE_HOURS_COUNTER,
        GPRS_COUNTER,
        SENSORS,
        PROFILE_FIELDS,
        TRAILER,
        PARAMETERS,
        CUSTOM_FIELDS,
        ADMIN_FIELDS,
        PROPERTY,
        UNIT_CONNECTION_STATUS,
        MESSAGE_TIME
    }
}

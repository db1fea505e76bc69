/*
 * Describes a unit as mutable fields that start as null, and reports the ones that hold values
 * through notNullFields, keyed by ItemData.Field. Callers can walk that map to learn which fields
 * a loaded or updated unit carries. Because the class is Serializable, every type stored in its
 * fields must be Serializable too.
 */
package com.jalberix.bravaro.data.model.item

import java.io.Serializable
import com.jalberix.bravaro.data.model.CommandData
import com.jalberix.bravaro.data.model.ParameterData
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ProfileFieldData
import com.jalberix.bravaro.data.model.SensorData

/**
 * A unit as loaded from the server or the local store. Fields the server did not send stay null.
 */
data class UnitData(
    override val id: Long,
    var uid: String? = null,
    var name: String? = null,
    var hardware: String? = null,
    var firstPhoneNumber: String? = null,
    var secondPhoneNumber: String? = null,
    var iconUrl: String? = null,
    var changeIconCounter: Int? = null,
    var userAccessLevel: Long? = null,
    var measureSystem: Int? = null,
    var position: PositionData? = null,
    var mileageCounter: Long? = null,
    var engineHoursCounter: Long? = null,
    var gprsCounter: Long? = null,
    var sensors: List<SensorData>? = null,
    var profileFields: List<ProfileFieldData>? = null,
    var trailer: List<Trailer>? = null,
    var parameters: List<ParameterData>? = null,
    var customFields: Map<Long, Pair<String, String>>? = null,
    var adminFields: Map<Long, Pair<String, String>>? = null,
    var property: UnitPropertyData? = null,
    var unitConnectionStatus: Int? = null,
    var messageTime: Long? = null,
    var commands: List<CommandData>? = null
) : ItemData(), Serializable {

    /**
     * Rebuilds the map on each read from the current field values. The linked map keeps the Field
     * order listed here, and filterValues drops the null entries while keeping that order. For
     * example, a unit with only name and position set gives {NAME, POSITION}. Empty lists and
     * blank strings are not null, so they stay in. Neither id nor commands has a Field constant
     * here, so they are never included; a new field shows up only if it is added to both the enum
     * and this list.
     */
    override val notNullFields: Map<Field, Any?>
        get() = linkedMapOf<Field, Any?>(
            Field.UID to uid,
            Field.NAME to name,
            Field.HARDWARE to hardware,
            Field.FIRST_PHONE to firstPhoneNumber,
            Field.SECOND_PHONE to secondPhoneNumber,
            Field.ICON_URL to iconUrl,
            Field.CHANGE_ICON_COUNTER to changeIconCounter,
            Field.USER_ACCESS_LEVEL to userAccessLevel,
            Field.MEASURE_SYSTEM to measureSystem,
            Field.POSITION to position,
            Field.MILEAGE_COUNTER to mileageCounter,
            Field.ENGINE_HOURS_COUNTER to engineHoursCounter,
            Field.GPRS_COUNTER to gprsCounter,
            Field.SENSORS to sensors,
            Field.PROFILE_FIELDS to profileFields,
            Field.TRAILER to trailer,
            Field.PARAMETERS to parameters,
            Field.CUSTOM_FIELDS to customFields,
            Field.ADMIN_FIELDS to adminFields,
            Field.PROPERTY to property,
            Field.UNIT_CONNECTION_STATUS to unitConnectionStatus,
            Field.MESSAGE_TIME to messageTime
        ).filterValues { it != null }
}

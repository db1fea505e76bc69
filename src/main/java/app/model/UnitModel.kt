package app.model

import android.os.Parcel
import android.os.Parcelable
import app.camera.CameraGroup
import app.result.Named
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Driver
import com.jalberix.bravaro.domain.entities.Parameter
import com.jalberix.bravaro.domain.entities.ProfileField
import com.jalberix.bravaro.domain.entities.Sensor
import geo.GeoPoint
import java.io.Serializable

/**
 * A unit as screens show it: its name, icon, access, position, counters, fields, sensors and
 * cameras. It goes into a Parcel as one serialized value.
 */
class UnitModel(
    val id: Long,
    override val name: String,
    val iconUrl: String? = null,
    val model: String? = null,
    val description: String? = null,
    val userAccessLevel: Long? = null,
    val hasCommands: Boolean = false,
    val hasReportTemplates: Boolean = false,
    var position: GeoPoint? = null,
    val isIconRotate: Int? = null,
    val trackSpeed: String? = null,
    val userMeasureSystem: Int? = null,
    val measureSystem: Int? = null,
    val mileageCounter: Long? = null,
    /** The current trip's distance as the unit state gives it (meters, feet for the imperial measures). */
    val tripDistance: Double? = null,
    val engineHoursCounter: Long? = null,
    val gprsCounter: Long? = null,
    val parameters: List<Parameter>? = null,
    val trailer: List<Pair<String, Long>>? = null,
    val profileFields: List<ProfileField>? = null,
    val attachedDrivers: List<Driver>? = null,
    val customFields: Map<Long, Pair<String, String>>? = null,
    val adminFields: Map<Long, Pair<String, String>>? = null,
    val sensorList: Sensors? = null,
    val cameraGroup: CameraGroup? = null,
    var unit: AppUnit? = null,
    var unitData: UnitData? = null
) : Named(), Parcelable, Serializable {

    /**
     * The unit's location; the same value as position.
     */
    var location: GeoPoint?
        get() = position
        set(value) {
            position = value
        }

    val geoPoint: GeoPoint?
        get() = position

    val sensorData: Sensors?
        get() = sensorList

    fun updatePosition(position: GeoPoint?) {
        this.position = position
    }

    fun cameraGroup(): CameraGroup? = cameraGroup

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(this)
    }

    override fun describeContents(): Int = 0

    /**
     * The sensors shown for a unit.
     */
    data class Sensors(val items: List<Sensor>) : Serializable {
        val sensors: List<Sensor>
            get() = items
    }

    companion object {
        /**
         * An empty unit that stands in for a row before the list has loaded.
         */
        fun placeholder(): UnitModel = UnitModel(id = 0L, name = "")

        @JvmField
        val CREATOR: Parcelable.Creator<UnitModel> = object : Parcelable.Creator<UnitModel> {
            override fun createFromParcel(parcel: Parcel): UnitModel = parcel.readSerializable() as UnitModel

            override fun newArray(size: Int): Array<UnitModel?> = arrayOfNulls(size)
        }
    }
}

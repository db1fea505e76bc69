/*
 * Maps server driver records to driver data, turning a unit id of 0 into null.
 */
package driver

import com.jalberix.bravaro.data.model.DriverData
import com.jalberix.bravaro.remote.drivers.DriverRemoteData

fun List<DriverRemoteData>.toDriverDataList(): List<DriverData> = map {
    DriverData(it.id, it.resourceId, it.name, it.phone, it.unitId?.takeIf { id -> id != 0L })
}

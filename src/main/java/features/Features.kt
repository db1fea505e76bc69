package features

import com.google.gson.annotations.SerializedName
import com.jalberix.bravaro.data.model.UserServicesData

/**
 * The account's features as the server gives them: unlimited (unlim) and the services it may use
 * (svcs, service name to 1 or 0).
 */
class Features(
    @SerializedName("unlim") val isUnlim: Int? = null,
    @SerializedName("svcs") val allowedServices: Map<String, Int>? = null
) {
    fun toUserServicesData(): UserServicesData = UserServicesData(
        isUnlim = isUnlim == 1,
        allowedServices = allowedServices.orEmpty().filterValues { it != 0 }.keys.toList()
    )

    companion object {
        /** The key under which the fuel card of a unit's history is switched on for a user. */
        fun fuelCardKey(): String = "fuel_card"
    }
}

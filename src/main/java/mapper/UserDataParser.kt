package mapper

import com.google.gson.JsonParser
import com.jalberix.bravaro.data.model.UserData
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.model.item.UserPropertyData
import com.jalberix.bravaro.remote.model.User
import features.Features

/**
 * Turns the signed-in user and the account features into the app's user. The monitoring sets
 * come from the user properties: `monu`/`m_monu` hold unit ids as a JSON array and
 * `mongr`/`m_mongr` the group ids as `{"gid":[...]}`, for the hosting and the mobile app; `tz` is the
 * user's time zone.
 */
object UserDataParser {
    fun parse(user: User, features: Features): UserData {
        val properties = user.properties.orEmpty()
        return UserData(
            id = user.id,
            name = user.name ?: "",
            resourceId = user.accountId,
            flags = user.flags,
            mobileApps = user.mobileApps?.map { app ->
                MobileAppData(
                    id = app.id,
                    userId = app.customProperty?.userId,
                    name = app.name,
                    registrationId = app.registrationId,
                    appId = app.appSettings?.appId,
                    pushType = app.appSettings?.pushType,
                    device = app.appSettings?.device,
                    userName = app.customProperty?.userName,
                    urlHash = app.customProperty?.urlHash
                )
            },
            property = UserPropertyData(
                hostingMonitoringUnitIds = properties["monu"]?.let(::ids),
                mobileMonitoringUnitIds = properties["m_monu"]?.let(::ids),
                monitoringMode = properties["m_mm2"]?.toIntOrNull(),
                hostingMonitoringGroupIds = properties["mongr"]?.let(::groupIds),
                mobileMonitoringGroupIds = properties["m_mongr"]?.let(::groupIds),
                mapZones = properties["znsvlist"],
                timeZone = properties["tz"]?.toIntOrNull()
            ),
            services = features.toUserServicesData()
        )
    }

    private fun ids(json: String): List<Long>? = runCatching {
        JsonParser.parseString(json).asJsonArray.map { it.asLong }
    }.getOrNull()

    private fun groupIds(json: String): Map<Long, List<Long>?>? = runCatching {
        JsonParser.parseString(json).asJsonObject.get("gid").asJsonArray.associate { it.asLong to null }
    }.getOrNull()
}

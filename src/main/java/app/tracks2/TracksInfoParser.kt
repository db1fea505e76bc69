/*
 * Turns the JSON reply of the create-messages-layer call into a Result holding TracksInfo, or
 * holding an error. An error found by ErrorParser is returned at once. Otherwise fields are read
 * from the bounds array and the first entry of the units array. Any missing or mistyped field
 * throws inside the try, and control falls through to a Result with a default Error.
 */
package app.tracks2

import app.remote.JsonResponseParser
import app.remote.Result
import app.remote.ErrorParser
import com.google.gson.JsonElement
import com.jalberix.bravaro.data.model.TracksInfo
import com.jalberix.bravaro.data.model.item.Point
import com.jalberix.bravaro.remote.model.Error

class TracksInfoParser : JsonResponseParser<TracksInfo>() {
    override fun parse(json: JsonElement?) : Result<TracksInfo> {
        val error = ErrorParser.parseError(json)
        if (error != null) {
            return Result(error)
        }
        try {
            // A null json that passes the error check throws here and ends in the catch.
            val jsonObject = json!!.asJsonObject
            val name = jsonObject["name"].asString
            val jArrBounds = jsonObject["bounds"].asJsonArray
            // bounds must hold at least four numbers in the order top, right, bottom, left; fewer
            // throws, which is caught below.
            val top = jArrBounds[0].asDouble
            val right = jArrBounds[1].asDouble
            val bottom = jArrBounds[2].asDouble
            val left = jArrBounds[3].asDouble
            // Only the first unit is read; further units are ignored, and an empty array throws.
            val unitObject = jsonObject["units"].asJsonArray[0].asJsonObject

            val msgsObj = unitObject["msgs"].asJsonObject
            val messageCount = msgsObj["count"].asInt

            val first = Point(
                    time = msgsObj["first"].asJsonObject["time"].asLong,
                    lat = msgsObj["first"].asJsonObject["lat"].asDouble,
                    lon = msgsObj["first"].asJsonObject["lon"].asDouble
            )
            val last = Point(
                    time = msgsObj["last"].asJsonObject["time"].asLong,
                    lat = msgsObj["last"].asJsonObject["lat"].asDouble,
                    lon = msgsObj["last"].asJsonObject["lon"].asDouble
            )
            // max_speed is read with asInt, so a fractional value such as 87.6 becomes 87.
            val mileage = unitObject["mileage"].asDouble
            val maxSpeed = unitObject["max_speed"].asInt
            return Result(TracksInfo(
                name = name,
                top = top,
                right = right,
                bottom = bottom,
                left = left,
                messageCount = messageCount,
                mileage = mileage,
                speedMax = maxSpeed,
                first = first,
                last = last
            ))

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception was caught and its stack trace printed.
        return Result(Error())
        }
    }
